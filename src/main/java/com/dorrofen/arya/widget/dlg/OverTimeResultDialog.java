/*
 * Shows a full-screen dialog with one image button that opens OverTimeResultActivity and then
 * closes itself. onCreate loads the layout, turns off dismissal on outside touches and calls
 * initView, which wires the button and stretches the window to MATCH_PARENT at the top with no
 * decor padding.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.ui.activity.overtime.OverTimeResultActivity;

public class OverTimeResultDialog extends Dialog implements View.OnClickListener{
    /**
     * Context given at construction, used only to launch the next activity.
     */
    private Context mContent;
    private ImageView butView;

    public OverTimeResultDialog(Context context) {
        super(context, R.style.orderResultDialog);
        mContent = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overtime_result);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        butView = (ImageView)findViewById(R.id.digovertimeresult_but);
        butView.setOnClickListener(this);

        //window
        Window w = getWindow();
        w.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp  = getWindow().getAttributes();
        w.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.digovertimeresult_but:
                // The activity is started from the stored context before the dialog dismisses; any
                // other view id reaching this listener is ignored.
                mContent.startActivity(new Intent(mContent,OverTimeResultActivity.class));
                dismiss();
                break;
            default:
                break;
        }
    }
}
