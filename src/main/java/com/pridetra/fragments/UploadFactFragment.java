/*
 * Screen where the user enters a fact, a link, or both, and submits them through the host's
 * UploadFactListener. The paste buttons fill the fields from the clipboard's first item. The three
 * submit buttons each check their inputs, showing a toast when text is blank or a link fails
 * UrlValidator. After a successful hand-off, a dialog offers to go back or to clear both fields
 * for another entry.
 */
package com.pridetra.fragments;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.UploadFactListener;
import com.pridetra.utility.UrlValidator;

public class UploadFactFragment extends Fragment implements View.OnClickListener {
    private UploadFactListener uploadFactListener;
    private Context context;
    private EditText factText,linkText;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement UploadFactListener makes attachment fail with a
            // ClassCastException.
            uploadFactListener = (UploadFactListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
        // The context is kept for the toasts and for building the success dialog.
        this.context  = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_fact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        factText = view.findViewById(R.id.fact_text);
        linkText = view.findViewById(R.id.link_text);
        view.findViewById(R.id.back_arrow).setOnClickListener(this);
        view.findViewById(R.id.search_link).setOnClickListener(this);
        view.findViewById(R.id.paste_fact).setOnClickListener(this);
        view.findViewById(R.id.paste_link).setOnClickListener(this);
        view.findViewById(R.id.clear_fact).setOnClickListener(this);
        view.findViewById(R.id.clear_link).setOnClickListener(this);
        view.findViewById(R.id.c_fact).setOnClickListener(this);
        view.findViewById(R.id.c_link).setOnClickListener(this);
        view.findViewById(R.id.c_factlink).setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // The clipboard is looked up on every click, even for buttons that do not use it.
        ClipboardManager clipboardManager = (ClipboardManager) GlobalDataClass.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        switch (view.getId()){
            case R.id.back_arrow:
                uploadFactListener.onGoBack();
                break;
            case R.id.search_link:
                uploadFactListener.onSearchLink();
                break;
            case R.id.paste_fact:
                if(clipboardManager!=null){
                    try{
                        // Any failure, such as an empty clipboard with no primary clip, ends the
                        // click silently with no toast.
                        CharSequence factCS = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                        factText.setText(factCS);
                    }catch (Exception e){
                        return;
                    }
                }else{
                    Toast.makeText(context,"copy Something and paste",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.paste_link:
                if(clipboardManager!=null){
                    try {
                        CharSequence linkCS = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                        linkText.setText(linkCS);
                        // The pasted link is inserted even when it is invalid; only a toast warns.
                        // Validation checks a lower-cased copy, while the field keeps the original
                        // case.
                        if(!UrlValidator.isValidUrl(linkCS.toString().toLowerCase()))
                            Toast.makeText(context,"Link is not valid",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        return;
                    }
                }else{
                    Toast.makeText(context,"copy Something and paste",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clear_fact:
                factText.setText("");
                break;
            case R.id.clear_link:
                linkText.setText("");
                break;
            case R.id.c_fact:
                String fact = factText.getText().toString();
                // A fact of only whitespace counts as empty, but a non-blank fact is passed on
                // untrimmed.
                if(fact.trim().equalsIgnoreCase(""))
                    Toast.makeText(context,"No fact is given",Toast.LENGTH_SHORT).show();
                else{
                    uploadFactListener.onCFact(fact);
                    factUploadSuccess();
                }
                break;
            case R.id.c_link:
                String link = linkText.getText().toString();
                // The link must be non-blank and pass UrlValidator on its lower-cased form; the
                // original text is what gets passed on.
                if(link.trim().equalsIgnoreCase(""))
                    Toast.makeText(context,"No Link is given",Toast.LENGTH_SHORT).show();
                else if(!UrlValidator.isValidUrl(link.toLowerCase()))
                    Toast.makeText(context,"Link is not valid",Toast.LENGTH_SHORT).show();
                else{
                    uploadFactListener.onCLink(link);
                    factUploadSuccess();
                }
                break;
            case R.id.c_factlink:
                String fact1 = factText.getText().toString();
                String link1 = linkText.getText().toString();
                // Submission needs only one of the two fields. For example, fact "" with link ""
                // gives "No fact is given", and fact "a" with link "" calls onCFactWithLink("a",
                // ""). A link is validated only when it is not blank.
                if(fact1.trim().equalsIgnoreCase("")&&link1.trim().length()==0)
                    Toast.makeText(context,"No fact is given",Toast.LENGTH_SHORT).show();
                else if(link1.trim().length()>0 && !UrlValidator.isValidUrl(link1.toLowerCase()))
                    Toast.makeText(context,"Link is not valid",Toast.LENGTH_SHORT).show();
                else{
                    uploadFactListener.onCFactWithLink(fact1,link1);
                    // The success dialog is shown as soon as the listener returns; this code does
                    // not wait for any upload result.
                    factUploadSuccess();
                }
                break;
        }
    }
    /**
     * The dialog cannot be dismissed by touching outside it, so the user must pick one of its two
     * buttons.
     */
    public void factUploadSuccess(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.upload_fact_success_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.findViewById(R.id.go_back_upload_fact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Going back also dismisses the dialog first, so it does not outlive this screen.
                uploadFactListener.onGoBack();
            }
        });
        dialog.findViewById(R.id.upload_one_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Upload one more" keeps this screen open and only clears both fields.
                setEmpty();
                dialog.dismiss();
            }
        });
    }
    public void updateLink(String link){
        // Clears the field and then sets the given link, replacing any text the user had typed.
        linkText.setText("");
        linkText.setText(link);
    }
    public void setEmpty(){
        linkText.setText("");
        factText.setText("");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, so clicks after detaching must not reach onClick.
        uploadFactListener = null;
    }
}
