/*
 * Shows a dialog listing the names of the given corporations, one inflated row per non-empty name,
 * numbered by position in the list. The rows are built once in onCreate from the list passed to
 * the constructor. The close view or a touch outside dismisses the dialog.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareCorporationResponse;
import com.dorrofen.arya.util.StringUtil;

import java.util.List;

public class WelfareCompanyDialog extends Dialog implements View.OnClickListener {
    private Context mcontext;
    private View deleteView;
    private LinearLayout comLay;

    /**
     * Read only in initView; null leaves the list area empty instead of failing.
     */
    private List<WelfareCorporationResponse.WelfareCorporation> corporations;

    public WelfareCompanyDialog(Context context, List<WelfareCorporationResponse.WelfareCorporation> datas) {
        super(context, R.style.commonConfirmDialog);
        mcontext = context;
        corporations = datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welfare_company);
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView() {
        deleteView = findViewById(R.id.dlgwelfarecom_delete);
        deleteView.setOnClickListener(this);

        comLay = (LinearLayout) findViewById(R.id.dlgwelfarecom_com_lay);

        // Clears any rows that come from the layout file before one row is added per corporation.
        comLay.removeAllViews();

        if(corporations != null) {
            for (int i = 0; i < corporations.size(); i++) {
                WelfareCorporationResponse.WelfareCorporation corporation = corporations.get(i);

                // Entries with an empty name are skipped but still use up their number, because
                // the label uses the list index: names ["A", "", "C"] give rows "1、A" and "3、C".
                if (!StringUtil.isEmpty(corporation.name)) {
                    View view = View.inflate(mcontext, R.layout.item_dialog_welfare_company, null);
                    TextView comName = (TextView) view.findViewById(R.id.itemdlgwelfarecom_name);
                    comName.setText((i + 1) + "、" + corporation.name);
                    comLay.addView(view);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlgwelfarecom_delete) {
            dismiss();
        }
    }
}
