/*
 * Builds a dialog that lists comma-separated numbers in rows of four, drawing the one that matches
 * a chosen number in the theme colour and the rest in grey. The Builder setters only store text,
 * taken either as strings or as resources resolved through the context, plus a confirm-button
 * listener. create() then reads those fields once to inflate the layout, colour the header, wire
 * the button and fill the row container. So every setter must be called before create().
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

public class CustomDialogPBNumList extends Dialog {


    public CustomDialogPBNumList(Context context) {
        super(context);
    }

    public CustomDialogPBNumList(Context context, int theme) {
        super(context, theme);
    }



    public static class Builder {
        private Context context;
        /**
         * The number to highlight. It is matched by exact string equality against each split
         * entry, so a null value highlights nothing.
         */
        private String luckyNum;
        private String message;
        private String positiveButtonText;
        /**
         * Raw comma-separated text. Null or empty produces no rows and leaves the count header
         * untouched.
         */
        private String myNumber;
        private DialogInterface.OnClickListener
                positiveButtonClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource is resolved immediately through the builder's context, not when the
            // dialog is built.
            this.message = (String) context.getText(message);
            return this;
        }


        /**
         * Set the comma-separated list of numbers from String
         */
        public Builder setMyNumber(String myNumber) {
            this.myNumber = myNumber;
            return this;
        }

        /**
         * Set the comma-separated list of numbers from resource
         */
        public Builder setMyNumber(int myNumber) {
            this.myNumber = (String) context.getText(myNumber);
            return this;
        }
        /**
         * Set the highlighted number from String
         */
        public Builder setLuckyNum(String luckyNum) {
            this.luckyNum = luckyNum;
            return this;
        }

        /**
         * Set the highlighted number from resource
         */
        public Builder setLuckyNum(int luckyNum) {
            this.luckyNum = (String) context.getText(luckyNum);
            return this;
        }


        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // The text and the listener are kept together because create() wires the button only
            // when both are non-null.
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }


        public CustomDialogPBNumList create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialogPBNumList dialog = new CustomDialogPBNumList(
                   context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_pbnum_list_layout, null);
            // Fills the dialog's width and wraps its height to the content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button ok = (Button) layout.findViewById(R.string.photo_picture);
            TextView message = (TextView) layout.findViewById(R.string.the_selected_attributes);
            TextView titleIntergra = (TextView) layout.findViewById(R.string.integral);
            LinearLayout laContent= (LinearLayout) layout.findViewById(R.string.pull_to_refresh_pull_label);

            // Both colours come from static fields on Database, read at build time.
            message.setTextColor(Database.colorvalue_font_main);
            titleIntergra.setTextColor(Database.colorvalue_default_maintone);



            // set the confirm button
            if (positiveButtonText != null && positiveButtonClickListener != null) {
                // The click handler passes the built dialog and BUTTON_POSITIVE to the stored
                // listener. Nothing here dismisses the dialog, so the listener has to do that
                // itself.
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }


            // set the content message
            if (Builder.this.message != null) {
                message.setText(Builder.this.message);
            }


            // endIds stays null for an empty list, but lineNum also stays 0, so the row loop below
            // never touches it.
            String[] endIds=null;
            int intCollumn=0;
            int lineNum=0;
            if(myNumber!=null&&!myNumber.equals("")) {
                // String.split drops trailing empty entries and does not trim, so "1, 2," gives
                // ["1", " 2"], and " 2" would not match a lucky number of "2".
                endIds = myNumber.split(",");
              // The header shows how many entries the split produced.
              titleIntergra.setText(""+endIds.length);

                intCollumn = 4;
                // Rounds up to whole rows. For example, 10 entries give 10/4 = 2 with remainder 2,
                // so lineNum becomes 3.
                lineNum = endIds.length / intCollumn;
                if(endIds.length%intCollumn!=0){
                    lineNum++;
                }


            }
            // one row of up to four numbers per item
            LayoutInflater inflaterMesure = ((Activity) context).getLayoutInflater();
            // The inflater above casts the context to Activity, so the builder needs an Activity
            // context or create() throws ClassCastException. Existing rows are cleared before new
            // ones are added.
            laContent.removeAllViews();
            for (int i = 0; i < lineNum; i++) {
                View itemMesure = inflaterMesure.inflate(R.layout.dialog_pbnum_list_tiem, null);
                TextView tv1=(TextView)itemMesure.findViewById(R.string.pull_to_refresh_refreshing_label);
                TextView tv2=(TextView)itemMesure.findViewById(R.string.pull_to_refresh_footer_release_label);
                TextView tv3=(TextView)itemMesure.findViewById(R.string.pull_to_refresh_footer_pull_label);
                TextView tv4=(TextView)itemMesure.findViewById(R.string.pull_to_refresh_footer_pull_label2);


                for (int j = 0; j < 4; j++) {
                    // Entries are laid out row by row: row i, column j holds entry i*4+j. In the
                    // 10-entry example, row 2 reaches index 10, which exceeds 9, so it breaks
                    // after two cells and tv3 and tv4 keep their layout text.
                    int selectItem=i*4+j;
                    if(selectItem>endIds.length-1){
                        break;
                    }
                    // j chooses which of the four cells receives the entry.
                    if(j==0){
                        tv1.setText(endIds[selectItem]);
                        if(endIds[selectItem].equals(luckyNum)){

                            tv1.setTextColor(Database.colorvalue_default_maintone);
                        }else{
                            // Any entry that does not match gets the fixed grey, so a reused view
                            // never keeps the highlight colour.
                            tv1.setTextColor(0xFF777476);

                        }
                    }
                    if(j==1){
                        tv2.setText(endIds[selectItem]);
                        if(endIds[selectItem].equals(luckyNum)){
                            tv2.setTextColor(Database.colorvalue_default_maintone);

                        }else{
                            tv2.setTextColor(0xFF777476);

                        }
                    }
                    if(j==2){
                        tv3.setText(endIds[selectItem]);
                        if(endIds[selectItem].equals(luckyNum)){
                            tv3.setTextColor(Database.colorvalue_default_maintone);
                        }else{
                            tv3.setTextColor(0xFF777476);

                        }
                    }
                    if(j==3){
                        tv4.setText(endIds[selectItem]);
                        if(endIds[selectItem].equals(luckyNum)){
                            tv4.setTextColor(Database.colorvalue_default_maintone);
                        }else{
                            tv4.setTextColor(0xFF777476);

                        }
                    }

                }
                // Rows are appended in order, so the first four entries appear on top.
                laContent.addView(itemMesure);

            }


            // The inflated layout, with its rows now filled, becomes the dialog's content before
            // the dialog is returned unshown.
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
