/*
 * Shows the trip price and lets the driver split it into payment rows, each with a payment-type
 * spinner, an amount field and an optional check-number field. A running taximeter is paused in
 * onCreate. The order and its payment-type pool are loaded there too, and onCreateDialog then
 * takes the price from the taximeter or from the stored order. Rows draw only on types not yet
 * picked: the neutral button adds a row and locks earlier rows to their choice. The positive
 * button checks every row and sends an OrderDonePacket only when the rows add up to at least the
 * price. While resumed, the dialog listens to the taximeter and closes when it stops.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.db.PaymentType;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.order.OrderHelper;
import com.cynorio.socket.data.PaymentData;
import com.cynorio.socket.packet.OrderDonePacket;
import com.cynorio.taximeter.Taximeter;
import com.cynorio.taximeter.TaximeterHelper;
import com.cynorio.taximeter.TaximeterUpdateListener;
import com.cynorio.ui.adapter.PaymentTypeAdapter;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Format;
import com.cynorio.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog where the driver splits the trip price across payment types before the order is reported
 * done. It also listens to the taximeter so it can close itself when the taximeter reports that it
 * stopped.
 */
public class OrderPriceDialogFragment extends BaseDialogFragment
        implements TaximeterUpdateListener {

    /**
     * Arguments key holding the order id passed to newInstance.
     */
    private static final String ID_ARG = "id_arg";

    /**
     * Loaded in onCreate; when null the dialog dismisses itself and onCreateDialog builds no
     * content.
     */
    private Order order;
    /**
     * Pool of types the rows draw from. The neutral button is hidden once every type in it has a
     * row.
     */
    private List<PaymentType> paymentTypes;
    /**
     * Both buttons are set in the OnShowListener and stay null until the dialog is shown, so
     * setNeutralButtonVisibility checks for null.
     */
    private Button positiveButton;
    private Button neutralButton;

    public static void show(long orderId, FragmentActivity context) {
        DialogFragment orderPriceDialog = OrderPriceDialogFragment
                .newInstance(orderId);
        Utils.showDialog(orderPriceDialog, context.getSupportFragmentManager());
    }

    /**
     * The id goes into the fragment arguments, which Android keeps when it recreates the fragment,
     * rather than into a field.
     */
    public static OrderPriceDialogFragment newInstance(long orderId) {

        OrderPriceDialogFragment fragment = new OrderPriceDialogFragment();

        Bundle args = new Bundle();
        args.putLong(OrderPriceDialogFragment.ID_ARG, orderId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The taximeter is paused before the price is read in onCreateDialog, so the figure shown
        // does not keep changing while the driver enters payments.
        super.onCreate(savedInstanceState);
        // A running taximeter is paused while the dialog is open. The cancel button calls
        // pause(false) only when it is paused.
        if (app.getTaximeter().isStarted()) {
            app.getTaximeter().pause(true);
        }
        // Expects the arguments set by newInstance; a missing key reads as 0.
        long orderId = getArguments().getLong(ID_ARG);
        order = Order.load(Order.class, orderId);
        // Types tied to this order are tried first; a null order queries with id 0.
        paymentTypes = PaymentType.getByOrderQuery(order != null ? order.getId() : 0).execute();

        // When the order has no types of its own, the types of its order type are used, with 0
        // standing in for a missing order or type.
        if (paymentTypes.isEmpty()) {
            long orderTypeId = order != null && order.type != null ? order.type.getId() : 0;
            paymentTypes = PaymentType.getByOrderTypeQuery(orderTypeId, true).execute();
        }
        // Dismissing from onCreate still lets onCreateDialog run, which is why that method checks
        // the order again.
        if (order == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (order == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // The taximeter price is used when TaximeterHelper says the order uses the taximeter,
        // otherwise the stored order price. It is final because the button listeners capture it.
        final double orderPrice = TaximeterHelper.isUseTaximeter(app, order) ?
                TaximeterHelper.getPrice(app, app.getTaximeter(), order) : order.price;
        // Title is the label on one line and the formatted amount with the currency on the next,
        // formatted with Locale.US.
        String textTitle = String.format(Locale.US, "%s\n%s %s",
                getString(R.string.trip_price),
                Format.formatDouble(orderPrice),
                app.getPreferences().getCurrency());

        LinearLayout view = createDialogContentView();
        final LinearLayout paymentsView = view.findViewById(R.id.order_price_layout_payments);
        ((TextView) view.findViewById(R.id.order_price_TextView_title)).setText(textTitle);
        // The rows are built before the buttons exist, so the neutral button's visibility is fixed
        // later, in onShow.
        addInitialPaymentViews(order, orderPrice, paymentsView);

        // The positive and neutral buttons get null listeners here and real View listeners in
        // onShow. This replaces AlertDialog's auto-dismiss, so a failed check leaves the dialog
        // open. Cancel keeps the default dismiss.
        final AlertDialog dialog = new AlertDialog
                .Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the done-order timer and resumes the taximeter only when
                        // it is paused.
                        OrderHelper.cancelDoneOrderTimer();
                        if (app.getTaximeter().getStatus() == Taximeter.STATUS_PAUSED) {
                            app.getTaximeter().pause(false);
                        }
                    }
                })
                .setNeutralButton(getString(R.string.add_payment), null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                // With one type or none there is nothing to add, so the neutral button is hidden.
                neutralButton.setVisibility(paymentTypes.size() > 1 ? View.VISIBLE : View.GONE);
                positiveButton.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void onViewClick(View view) {

                        // Rows with an empty or zero amount are never added to this list.
                        List<PaymentData> payments = new ArrayList<PaymentData>();
                        double bonusesSum = 0;

                        // First pass: total the amounts in rows set to a bonus type. validatePrice
                        // needs this total up front to accept an order paid fully by bonuses.
                        // Example: price 300, one bonus row of 300, balance 400, so every row
                        // passes at once.
                        for (int i = 0; i < paymentsView.getChildCount(); i++) {
                            View paymentView = paymentsView.getChildAt(i);
                            TextView paymentPriceEditText = paymentView.findViewById(R.id.order_price_EditText_price);
                            PaymentType selectedType = ((PaymentType) ((Spinner) paymentView
                                    .findViewById(R.id.order_price_Spinner_payment_type))
                                    .getSelectedItem());
                            if (selectedType != null && selectedType.bonus &&
                                    !TextUtils.isEmpty(paymentPriceEditText.getText().toString())) {
                                bonusesSum += Double.parseDouble(paymentPriceEditText.getText().toString());
                            }
                        }

                        // Second pass: check each row and build its PaymentData. Each row is
                        // checked against the current sum of all rows.
                        for (int i = 0; i < paymentsView.getChildCount(); i++) {
                            View paymentView = paymentsView.getChildAt(i);
                            TextView paymentPriceEditText = paymentView.findViewById(R.id.order_price_EditText_price);
                            TextView checkNumberEditText = paymentView.findViewById(R.id.order_price_EditText_check_number);
                            PaymentType selectedType = ((PaymentType) ((Spinner) paymentView
                                    .findViewById(R.id.order_price_Spinner_payment_type))
                                    .getSelectedItem());

                            if (selectedType == null) {
                                continue;
                            }
                            // The first row that fails stops the submit. Its field shows the error
                            // and no packet is sent.
                            if (!validatePrice(paymentPriceEditText, selectedType, orderPrice,
                                    getPaymentsSum(paymentsView), bonusesSum)) {
                                return;
                            }
                            if (!validateCheckNumber(checkNumberEditText, selectedType)) {
                                return;
                            }

                            PaymentData paymentData = new PaymentData();
                            // An empty amount field counts as 0.
                            paymentData.price = Double.parseDouble(!TextUtils.isEmpty(paymentPriceEditText.getText()
                                    .toString()) ? paymentPriceEditText.getText().toString() : "0");
                            paymentData.paymentType = selectedType.typeId;
                            // A check number is sent only for types that ask for one, otherwise
                            // null.
                            paymentData.checkNumber = selectedType.inputCheckNumber ?
                                    checkNumberEditText.getText().toString() : null;

                            if (paymentData.price > 0) {
                                payments.add(paymentData);
                            }
                        }

                        // This total covers every row's field, even rows with no type. Less than
                        // the price shows a toast and keeps the dialog open; equal or more sends
                        // the order as done and closes.
                        if (getPaymentsSum(paymentsView) < orderPrice) {
                            String message = getString(R.string.payments_sum_less_order_price);
                            Utils.makeToast(getActivity(), message);
                        } else {
                            app.getClient()
                                    .send(new OrderDonePacket(app, order, payments, app.getTaximeter()));
                            dismiss();
                        }
                    }
                });
                neutralButton.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        // Earlier rows are first locked to their chosen type, so the types left
                        // for the new row cannot be picked again above it.
                        updateSpinnersAdapters(paymentsView);
                        addPaymentView(orderPrice, paymentsView);
                        setNeutralButtonVisibility(paymentsView);
                    }
                });
                // Runs once the buttons exist, to hide the neutral button if the first rows
                // already use every type.
                setNeutralButtonVisibility(paymentsView);
            }
        });
        return dialog;
    }

    /**
     * When the order carries a preset bonus amount, a bonus row is added first with exactly that
     * amount, followed by a general row. Example: price 200 and bonus 50 give a bonus row of 50,
     * and the next row is prefilled with 150 if its type allows it.
     */
    private void addInitialPaymentViews(Order order, Double paymentPrice, LinearLayout paymentsView) {
        PaymentType bonusPaymentType = getBonusesPaymentType();
        if (order.bonusesPaymentAmount > 0 && bonusPaymentType != null) {
            addPaymentView(paymentPrice, order.bonusesPaymentAmount, bonusPaymentType, paymentsView);
        }
        addPaymentView(paymentPrice, paymentsView);
    }

    /**
     * Only ever hides the button; nothing here shows it again once rows exist.
     */
    public void setNeutralButtonVisibility(LinearLayout paymentsView) {
        if (neutralButton != null && paymentTypes.size() == paymentsView.getChildCount()) {
            neutralButton.setVisibility(View.GONE);
        }
    }

    /**
     * Cuts each row's adapter down to its current selection, which fixes the row's type. Rows with
     * no selection keep their full list.
     */
    public void updateSpinnersAdapters(LinearLayout paymentsView) {
        for (int i = 0; i < paymentsView.getChildCount(); i++) {
            Spinner paymentTypeSpinner = paymentsView.getChildAt(i).findViewById(R.id.order_price_Spinner_payment_type);
            PaymentType selectedPaymentType = (PaymentType) paymentTypeSpinner.getSelectedItem();

            if (selectedPaymentType != null) {
                PaymentTypeAdapter adapter = (PaymentTypeAdapter) paymentTypeSpinner.getAdapter();
                List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
                paymentTypes.add(selectedPaymentType);
                adapter.setData(paymentTypes);
                paymentTypeSpinner.setSelection(0);
            }
        }
    }

    /**
     * Adds a row offering only types not yet used, and adds nothing when none are left. The amount
     * is prefilled with what remains of the price, capped by the first type's maximum and floored
     * at 0. Example: price 300, rows so far 100, type maximum 150: 200 remains and is capped to
     * 150.
     */
    public void addPaymentView(double orderPrice, LinearLayout paymentsLayout) {
        List<PaymentType> paymentTypes = getAvailablePaymentTypes(paymentsLayout);

        if (paymentTypes.size() == 0) {
            return;
        }

        View paymentView = createPaymentView(orderPrice, paymentTypes, paymentsLayout);
        paymentsLayout.addView(paymentView);
        // The new row's amount field is still empty here, so this sum covers only the earlier
        // rows.
        double paymentsSum = getPaymentsSum(paymentsLayout);
        TextView priceEditText = paymentView.findViewById(R.id.order_price_EditText_price);
        PaymentType paymentType = (PaymentType) ((Spinner) paymentView
                .findViewById(R.id.order_price_Spinner_payment_type))
                .getSelectedItem();
        if (paymentType == null) {
            return;
        }

        // getMaxPayment returns Double.MAX_VALUE when the type sets no limit, so the cap applies
        // only to limited types.
        double paymentPrice = getMaxPayment(paymentType, orderPrice);
        double currentPrice = orderPrice - paymentsSum;

        currentPrice = currentPrice > paymentPrice ? paymentPrice : currentPrice;
        currentPrice = Math.max(0, currentPrice);

        // When nothing remains, the field stays empty instead of showing 0.
        if (currentPrice > 0) {
            priceEditText.setText(Format.formatDouble(currentPrice));
        }

    }

    /**
     * Adds a row fixed to one type with the given amount as is, with no cap or remainder logic.
     */
    public void addPaymentView(double orderPrice, double paymentPrice, PaymentType paymentType,
                               LinearLayout paymentsLayout) {

        List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
        paymentTypes.add(paymentType);
        View paymentView = createPaymentView(orderPrice, paymentTypes, paymentsLayout);
        paymentsLayout.addView(paymentView);
        TextView priceEditText = paymentView.findViewById(R.id.order_price_EditText_price);

        priceEditText.setText(Format.formatDouble(paymentPrice));
    }

    public LinearLayout createDialogContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return (LinearLayout) inflater.inflate(R.layout.dialog_order_price, null);
    }

    /**
     * Builds one row. Selecting a bonus type when this is the only row adds a second row for the
     * rest of the price, provided the client balance is nonzero, at least the type minimum and
     * below the price. Bonuses then cannot cover the whole trip.
     */
    private View createPaymentView(double orderPrice, List<PaymentType> paymentTypes,
                                   final LinearLayout paymentsView) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View paymentView = inflater.inflate(R.layout.view_payment, null);
        final EditText checkNumberEditText = paymentView.findViewById(R.id.order_price_EditText_check_number);
        final Spinner paymentTypeSpinner = paymentView.findViewById(R.id.order_price_Spinner_payment_type);

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                PaymentType paymentType = (PaymentType) paymentTypeSpinner.getSelectedItem();
                // The check-number field is shown only for types that ask for one.
                checkNumberEditText.setVisibility(paymentType.inputCheckNumber ? View.VISIBLE : View.GONE);

                boolean setBonusPayment = paymentType.bonus &&
                        paymentsView.getChildCount() <= 1 &&
                        order.clientBonusBalance != 0 &&
                        order.clientBonusBalance >= getMinPayment(paymentType, orderPrice) &&
                        order.clientBonusBalance < orderPrice;

                if (setBonusPayment) {
                    updateSpinnersAdapters(paymentsView);
                    addPaymentView(orderPrice, paymentsView);
                    setNeutralButtonVisibility(paymentsView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listener is attached before the adapter, so it is already in place when the spinner
        // reports its first selection.
        PaymentTypeAdapter adapter = new PaymentTypeAdapter(getActivity());
        adapter.setData(paymentTypes);
        paymentTypeSpinner.setAdapter(adapter);

        return paymentView;
    }

    /**
     * Copies the pool and removes every type chosen in a row; List.remove uses equals on
     * PaymentType.
     */
    private List<PaymentType> getAvailablePaymentTypes(LinearLayout paymentsView) {
        List<PaymentType> availablePaymentTypes = new ArrayList<PaymentType>(paymentTypes);
        for (int i = 0; i < paymentsView.getChildCount(); i++) {
            PaymentType selectedType = ((PaymentType) ((Spinner) paymentsView.getChildAt(i)
                    .findViewById(R.id.order_price_Spinner_payment_type))
                    .getSelectedItem());
            if (selectedType != null) {
                availablePaymentTypes.remove(selectedType);
            }
        }
        return availablePaymentTypes;
    }

    /**
     * Checks one row's amount and sets an error on its field when it fails. The remaining share
     * for the row is the price minus the other rows, and a bonus type may use the whole price.
     * Example: price 300, all rows 350, this row 100, so the other rows hold 250 and the share is
     * 50. A bonus row must fit the client balance. With a preset bonus amount it must equal that
     * amount, capped at the share.
     */
    private boolean validatePrice(TextView priceEditText, PaymentType paymentType,
                                  double orderPrice, double paymentsSum, double selectedBonusSum) {
        String priceText = priceEditText.getText().toString();
        boolean priceIsEmpty = TextUtils.isEmpty(priceText);
        priceEditText.setError(null);

        // the order is fully paid with bonuses the client can afford
        if (orderPrice == selectedBonusSum &&
                selectedBonusSum > 0 &&
                order.clientBonusBalance - selectedBonusSum >= 0) {
            return true;
        }

        if (priceIsEmpty) {
            // An empty field passes as 0 only when the type has no minimum.
            if (getMinPayment(paymentType, orderPrice) == 0) {
                priceText = "0";
            } else {
                priceEditText.setError(getString(R.string.error_empty_field));
                return false;
            }
        }

        double inputPrice = Double.parseDouble(priceText);
        boolean priceIsZero = inputPrice == 0;

        if (priceIsZero && getMinPayment(paymentType, orderPrice) != 0) {
            priceEditText.setError(getString(R.string.price_should_not_equals_zero));
            return false;
        }

        // The first condition always holds for a non-negative limit, because getMaxPayment returns
        // Double.MAX_VALUE when the type sets no limit.
        if (getMaxPayment(paymentType, orderPrice) > 0 &&
                inputPrice > getMaxPayment(paymentType, orderPrice)) {
            double maxValue = getMaxPayment(paymentType, orderPrice);
            String errorText = getString(R.string.price_should_not_be_more);
            priceEditText.setError(String.format(errorText, maxValue));
            return false;
        }

        double paymentsMinusInputPrice = paymentsSum - inputPrice;
        double maxPrice = paymentType.bonus ?
                orderPrice :
                Math.max(orderPrice - paymentsMinusInputPrice, 0);

        // The percentage minimum is taken from this row's share, not from the full price.
        double minPrice = getMinPayment(paymentType, maxPrice);

        if (inputPrice < minPrice) {
            String errorText = getString(R.string.price_should_not_be_less);
            priceEditText.setError(String.format(errorText, minPrice));
            return false;
        }
        if (paymentType.bonus && order.clientBonusBalance < inputPrice) {
            String text = String.format(app.getString(R.string.error_low_client_balance), order.clientBonusBalance);
            priceEditText.setError(text);
            return false;
        }
        if (paymentType.bonus && order.bonusesPaymentAmount > 0) {
            double maxBonus = order.bonusesPaymentAmount > maxPrice ? maxPrice : order.bonusesPaymentAmount;
            if (maxBonus != inputPrice) {
                String text = String.format(app.getString(R.string.error_change_order_bonus_amount), maxBonus);
                priceEditText.setError(text);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the fixed minimum, or the percentage of the price when that is larger. Bonus types
     * use only the fixed minimum. Example: minimum 10 and 20% of 300 = 60 gives 60.
     */
    private double getMinPayment(PaymentType type, double orderPrice) {
        double minPrice = type.minPayment;
        if (!type.bonus && orderPrice > 0 && type.minPaymentPercent > 0) {
            minPrice = Math.max(orderPrice * type.minPaymentPercent / 100, minPrice);
        }
        return minPrice;
    }

    /**
     * Returns the fixed maximum, or the smaller of it and the percentage of the price. A fixed
     * maximum of 0 counts as no limit, and an overall result of 0 becomes Double.MAX_VALUE.
     * Example: fixed 0 and 50% of 300 gives 150; fixed 100 and 50% gives 100.
     */
    private double getMaxPayment(PaymentType type, double orderPrice) {
        double maxPrice = type.maxPayment;
        if (orderPrice > 0 && type.maxPaymentPercent > 0) {
            maxPrice = Math.min(orderPrice * type.maxPaymentPercent / 100,
                    maxPrice > 0 ? maxPrice : Double.MAX_VALUE);
        }
        return maxPrice != 0 ? maxPrice : Double.MAX_VALUE;
    }

    /**
     * Sums the amount fields of all rows and skips empty ones.
     */
    private double getPaymentsSum(LinearLayout paymentsView) {
        double paymentsSum = 0;
        for (int i = 0; i < paymentsView.getChildCount(); i++) {
            String priceText = ((TextView) paymentsView.getChildAt(i).findViewById(R.id.order_price_EditText_price))
                    .getText().toString();
            if (!TextUtils.isEmpty(priceText)) {
                paymentsSum += Double.parseDouble(priceText);
            }
        }
        return paymentsSum;
    }

    private boolean validateCheckNumber(TextView checkNumber, PaymentType selectedType) {
        // A check number is required only when the type asks for one.
        boolean result = !selectedType.inputCheckNumber || !TextUtils.isEmpty(checkNumber.getText());
        checkNumber.setError(null);
        if (!result) {
            checkNumber.setError(getString(R.string.error_empty_field));
        }
        return result;
    }

    /**
     * Returns the first bonus type in the pool, or null when there is none.
     */
    private PaymentType getBonusesPaymentType() {
        for (PaymentType paymentType : paymentTypes) {
            if (paymentType.bonus) {
                return paymentType;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only between onResume and onPause, so updates never reach a paused dialog.
        app.getTaximeter().addTaximeterUpdateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        app.getTaximeter().removeTaximeterUpdateListener(this);
    }

    @Override
    public void onTaximeterUpdate(Taximeter taximeter) {
        // isAdded keeps a stop update from dismissing a fragment that is no longer attached.
        if (taximeter.getStatus() == Taximeter.STATUS_STOPPED && isAdded()) {
            dismiss();
        }
    }

    /**
     * Tariff, zone, status and idle updates leave the dialog unchanged.
     */
    @Override
    public void onTariffChanged(Tariff tariff) {

    }

    @Override
    public void onTariffZoneChanged(TariffZone tariffZone) {

    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onIdleChanged(boolean idle) {

    }
}
