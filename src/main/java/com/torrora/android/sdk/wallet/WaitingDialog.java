package com.torrora.android.sdk.wallet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The waiting dialog of the payment: it shows the text handed in as its tag. Leaving it with the back
 * key calls the activity's WaitingDialogListener.onWaitingDialogBack().
 */
public class WaitingDialog extends DialogFragment
{
    public static WaitingDialog newInstance()
    {
        return new WaitingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getId("dialog_prompt_waiting", "layout"), container, false);
        ((TextView) view.findViewById(getId("textView", "id"))).setText(getTag());
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        ((WaitingDialogListener) getActivity()).onWaitingDialogBack();
    }

    /**
     * Removes the fragment, which dismisses its dialog, even after the activity's state was saved.
     */
    public void dismissAllowingStateLoss()
    {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private int getId(String name, String item)
    {
        return getResources().getIdentifier(name, item, getActivity().getPackageName());
    }

    public interface WaitingDialogListener
    {
        void onWaitingDialogBack();
    }
}
