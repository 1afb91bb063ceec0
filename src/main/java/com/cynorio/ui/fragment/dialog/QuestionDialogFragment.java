/*
 * Shows a stored question as the dialog title and its answers as a tappable list. The answers
 * adapter is created empty in onCreate and filled by a loader started once the activity exists.
 * Tapping an answer sends it with the question in an AnswerPacket, and the dialog then closes on
 * its own.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.Model;
import com.activeandroid.ModelLoader;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.widget.ModelAdapter;
import com.cynorio.db.Answer;
import com.cynorio.db.Question;
import com.cynorio.service.MainService;
import com.cynorio.socket.packet.AnswerPacket;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.utils.Utils;

import java.util.List;

public class QuestionDialogFragment extends BaseDialogFragment implements
        LoaderManager.LoaderCallbacks<List<Answer>> {

    /**
     * Arguments key holding the question id.
     */
    private static final String ID_ARG = "id_arg";
    private Question mQuestion;
    private MainService mMainService;
    private ModelAdapter<Answer> mAnswerModelAdapter;


    /**
     * Returns the shown fragment, so the caller keeps a handle to it.
     */
    public static DialogFragment show(final BaseActivity activity, long questionId) {
        DialogFragment fragment = QuestionDialogFragment.newInstance(questionId);
        Utils.showDialog(fragment, activity.getSupportFragmentManager());
        return fragment;
    }

    public static QuestionDialogFragment newInstance(long questionId) {

        QuestionDialogFragment fragment = new QuestionDialogFragment();

        Bundle args = new Bundle();
        args.putLong(QuestionDialogFragment.ID_ARG, questionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long questionId = getArguments().getLong(ID_ARG);

        // The loaded question supplies the title and the id the answers query filters on.
        this.mQuestion = Model.load(Question.class, questionId);

        // Starts empty; onLoadFinished fills it.
        mAnswerModelAdapter = new ModelAdapter<Answer>(
                getActivity(),
                android.R.layout.simple_list_item_1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(mQuestion.text)
                .setAdapter(mAnswerModelAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        // Answers the adapter returns as null are ignored and no packet is sent.
                        Answer answer = mAnswerModelAdapter.getItem(index);
                        if (answer != null) {
                            app.getClient().send(new AnswerPacket(mQuestion, answer));
                        }
                    }
                })
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; its results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<Answer>> onCreateLoader(int i, Bundle bundle) {

        // Selects the answers whose Question column equals this question's id.
        From query = new Select()
                .from(Answer.class)
                .where("Question = ?", mQuestion.getId());

        return new ModelLoader<>(getActivity(), query);
    }

    @Override
    public void onLoadFinished(Loader<List<Answer>> listLoader,
                               List<Answer> answers) {
        // The loaded list replaces the adapter's data, and notifyDataSetChanged redraws the list
        // inside the open dialog.
        mAnswerModelAdapter.setData(answers);
        mAnswerModelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Answer>> listLoader) {
    }

}
