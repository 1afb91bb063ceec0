/*
 * Groups plain event classes. Subscribers tell events apart by class alone. DriverBalanceUpdate,
 * OrderReceived, QuestionReceived and MessageReceived each carry one final value set in the
 * constructor; the other three carry no data.
 */
package com.cynorio.driver;

/**
 * Events posted on the EventBus by the packet handlers and the socket client.
 */
public class DriverEvents {

    public static class DriverBalanceUpdate {
        public final double balance;

        public DriverBalanceUpdate(double balance) {
            this.balance = balance;
        }
    }

    public static class SessionOpened {
    }

    public static class ConnectionClosed {
    }

    public static class OrderReceived {
        public final long orderId;

        public OrderReceived(long orderId) {
            this.orderId = orderId;
        }
    }

    public static class CurrentOrderChanged {
    }

    public static class ParkingsUpdated {
    }

    public static class QuestionReceived {
        public final long questionId;

        public QuestionReceived(long questionId) {
            this.questionId = questionId;
        }
    }

    public static class MessageReceived {
        public final String text;

        public MessageReceived(String text) {
            this.text = text;
        }
    }
}
