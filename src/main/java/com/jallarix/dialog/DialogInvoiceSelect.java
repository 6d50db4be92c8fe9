/*
 * Shows an invoice-details dialog in which the user picks an organisation or personal invoice,
 * fills in the matching fields, and then confirms or cancels. createView inflates the layout,
 * fills every field from the first entry of mResultData when there is one, and picks the radio
 * button from that entry's type; onCheckedChanged switches which group of fields is visible. On
 * confirm, onClick checks the required fields of the chosen type, then builds a String map of the
 * entry's ids and the entered text and passes it to the DialogClickLisetener. Cancel dismisses the
 * dialog and calls the second listener instead.
 */
package com.jallarix.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallarix.R;
import com.jallarix.entity.InvoiceDetailEntity;
import com.jallarix.webutil.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogInvoiceSelect extends BaseDialogCreater  implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
    /**
     * Prior invoice details. Only the first element is read, both to fill the form and to copy its
     * ids into the confirm map; the four-argument constructor leaves this as an empty list.
     */
    protected List<InvoiceDetailEntity> mResultData= new ArrayList<>();
    //传递值
    protected Object object;
    protected String name;
    protected String confirmString;
    protected String dialog_cancelString;
    protected TextView dialog_cancel;
    protected TextView dialog_confirm;
    protected Context context;
    protected RadioGroup rg_pop;
    protected RadioButton rb_org,rb_personal;
    protected LinearLayout ly_org;
    protected LinearLayout rl_person;
    protected EditText et_name,et_TaxNo,et_Address,et_Tel,et_BankName,et_BankNo;
    protected EditText et_mobile,et_email,et_remarks;
    protected EditText et_mobile2,et_email2,et_remarks2,et_PersonTaxName;
    /**
     * Created on the first confirm click if it is still null, then replaced by a new map once
     * validation passes, so keys from an earlier confirm are not carried into the next listener
     * call.
     */
    protected HashMap<String, String> map;
    /**
     * Has to be called before createView, because confirmString is only applied to the button
     * there; later calls change nothing on screen.
     */
    public void setConfirm(String name) {
        this.confirmString = name;
    }
    /**
     * Like setConfirm, this only takes effect if it is called before createView.
     */
    public void setdialog_cancel(String name) {
        this.dialog_cancelString = name;
    }
    /**
     * Needs createView to have run first, since dialog_cancel is only assigned there.
     */
    public void setdialog_cancelvisable() {
        dialog_cancel.setVisibility(View.GONE);
    }
    //默认字体
    public void setTextstyle() {
        // Same precondition as setdialog_cancelvisable: both buttons are null until createView has
        // run.
        dialog_cancel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        dialog_confirm.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
    /**
     * Casts object to a list of InvoiceDetailEntity and keeps it as the fill data; the object
     * field itself stays null, so the cancel listener receives null from this constructor.
     */
    public DialogInvoiceSelect(Context the, DialogClickLisetener DialogClickLisetener, DialogClickLisetener2 DialogClickLisetener2, String name, Object object) {
        this.context=the;
        this.name = name;
        this.lisetener = DialogClickLisetener;
        this.lisetener2 = DialogClickLisetener2;
        mResultData= (List<InvoiceDetailEntity>) object;
    }
    /**
     * Keeps object for the cancel callback and leaves mResultData empty, so the form opens blank
     * on the organisation type and no second listener is set.
     */
    public DialogInvoiceSelect(Context the, DialogClickLisetener DialogClickLisetener,
                               String name, Object object) {
        this.context=the;
        this.name = name;
        this.object = object;
        this.lisetener = DialogClickLisetener;
    }

    protected DialogClickLisetener lisetener;
    protected DialogClickLisetener2 lisetener2;
    public interface DialogClickLisetener {
        void DialogClick(Object object);
    }
    public interface DialogClickLisetener2 {
        void DialogClick2(Object object);
    }
    @Override
    public void onClick(View v) {
        // Cancel path: dismisses the dialog and passes the object field to the second listener,
        // then continues to the shared clean-up at the end of the method.
        if (v.getId() == dialog_cancel.getId()) {
            clickCanecl();
            destroy();
            if (lisetener2 != null) {
                lisetener2.DialogClick2(object);
            }
        } else {
            if(map==null){
                map= new HashMap<>();
            }
            // Each required field of the chosen type is checked in order. The first empty one
            // passes a message about that field to UIHelper and returns, which leaves the dialog
            // open and the listener in place so the user can correct it. Organisation needs name,
            // tax number, address, phone, bank, account, mobile and email; personal needs name,
            // mobile and email.
            if(rb_org.isChecked()){
                map.put("CustomerInvoiceType","20");
                if (et_name.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context,"公司名不能为空");
                    return;
                }
                if (et_TaxNo.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "税号不能为空");
                    return;
                }
                if (et_Address.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "公司地址不能为空");
                    return;
                }
                if (et_Tel.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "电话不能为空");
                    return;
                }
                if (et_BankName.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "开户银行不能为空");
                    return;
                }
                if (et_BankNo.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "银行账号不能为空");
                    return;
                }
                if (et_mobile.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "手机号不能为空");
                    return;
                }
                if (et_email.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context, "邮箱不能为空");
                    return;
                }
            }else{
                map.put("CustomerInvoiceType","10");
                if (et_PersonTaxName.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context,  "个人名称不能为空");
                    return;
                }
                if (et_mobile2.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context,  "手机号不能为空");
                    return;
                }
                if (et_email2.getText().toString().equals("")){
                    UIHelper.INSTANCE.show(context,  "邮箱不能为空");
                    return;
                }
            }
            // The map is only built when a confirm listener exists; without one the dialog just
            // closes.
            if (lisetener != null) {
                // Rebuilding the map here discards the CustomerInvoiceType written during
                // validation; it is written again below.
                map= new HashMap<>();
                // With prior data, the record keys come from its first entry so the listener gets
                // that record's ids. Without prior data, each key is present with an empty string.
                // Mobile, Email and Remarks start empty only in the second branch, and text from
                // the form overwrites them below.
                if(mResultData.size()!=0){
                    map.put("BuyerInvoiceInfoID",mResultData.get(0).getBuyerInvoiceInfoID());
                    map.put("OrgID",mResultData.get(0).getOrgID());
                    map.put("Status",mResultData.get(0).getStatus());
                    map.put("EditDate",mResultData.get(0).getEditDate());
                    map.put("UserID",mResultData.get(0).getUserID());
                }else{
                    map.put("BuyerInvoiceInfoID","");
                    map.put("Mobile","");
                    map.put("OrgID","");
                    map.put("Email","");
                    map.put("Status","");
                    map.put("Remarks","");
                    map.put("EditDate","");
                    map.put("UserID","");
                }

                // Type codes are 20 for organisation and 10 for personal, the same codes
                // createView reads back, where only 10 selects personal. The organisation name
                // goes under name and the personal one under PersonTaxName.
                if(rb_org.isChecked()){
                    map.put("CustomerInvoiceType","20");
                    if(!et_mobile.getText().toString().equals("")){
                        map.put("Mobile",et_mobile.getText().toString());
                    }
                    if(!et_email.getText().toString().equals("")){
                        map.put("Email",et_email.getText().toString());
                    }
                    if(!et_remarks.getText().toString().equals("")){
                        map.put("Remarks",et_remarks.getText().toString());
                    }
                    if(!et_name.getText().toString().equals("")){
                        map.put("name",et_name.getText().toString());
                    }
                }else{
                    map.put("CustomerInvoiceType","10");
                    if(!et_mobile2.getText().toString().equals("")){
                        map.put("Mobile",et_mobile2.getText().toString());
                    }
                    if(!et_email2.getText().toString().equals("")){
                        map.put("Email",et_email2.getText().toString());
                    }
                    if(!et_remarks2.getText().toString().equals("")){
                        map.put("Remarks",et_remarks2.getText().toString());
                    }
                    if(!et_PersonTaxName.getText().toString().equals("")){
                        map.put("PersonTaxName",et_PersonTaxName.getText().toString());
                    }
                }
                // These fields are read whichever type is selected, so text in the organisation
                // fields, including values filled in by createView, is also sent with a personal
                // invoice.
                if(!et_TaxNo.getText().toString().equals("")){
                    map.put("TaxNo",et_TaxNo.getText().toString());
                }
                if(!et_Address.getText().toString().equals("")){
                    map.put("Address",et_Address.getText().toString());
                }
                if(!et_Tel.getText().toString().equals("")){
                    map.put("Tel",et_Tel.getText().toString());
                }
                if(!et_BankName.getText().toString().equals("")){
                    map.put("BankName",et_BankName.getText().toString());
                }
                if(!et_BankNo.getText().toString().equals("")){
                    map.put("BankNo",et_BankNo.getText().toString());
                }

                lisetener.DialogClick(map);
            }
        }
        // Runs after either button. Clearing the listener means a further click cannot call it
        // again.
        lisetener = null;
        destroy();
    }

    public void clickCanecl() {
        dialog.dismiss();
    }

    @SuppressLint("NewApi")
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.invoice_select, null);
        dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(this);
        dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        dialog_confirm.setOnClickListener(this);
        rg_pop= (RadioGroup) view.findViewById(R.id.rg_pop);
        rb_org= (RadioButton) view.findViewById(R.id.rb_org);
        rb_personal= (RadioButton) view.findViewById(R.id.rb_personal);
        ly_org= (LinearLayout) view.findViewById(R.id.ly_org);
        rl_person= (LinearLayout) view.findViewById(R.id.rl_person);
        et_name= (EditText) view.findViewById(R.id.et_name);
        et_PersonTaxName= (EditText) view.findViewById(R.id.et_PersonTaxName);
        et_TaxNo= (EditText) view.findViewById(R.id.et_TaxNo);
        et_Address= (EditText) view.findViewById(R.id.et_Address);
        et_Tel= (EditText) view.findViewById(R.id.et_Tel);
        et_BankName= (EditText) view.findViewById(R.id.et_BankName);
        et_BankNo= (EditText) view.findViewById(R.id.et_BankNo);
        et_mobile= (EditText) view.findViewById(R.id.et_mobile);
        et_email= (EditText) view.findViewById(R.id.et_email);
        et_remarks= (EditText) view.findViewById(R.id.et_remarks);
        et_mobile2= (EditText) view.findViewById(R.id.et_mobile2);
        et_email2= (EditText) view.findViewById(R.id.et_email2);
        et_remarks2= (EditText) view.findViewById(R.id.et_remarks2);
        // Without prior data the form opens on the organisation type.
        if(mResultData==null||mResultData.size()==0){
            rb_org.setChecked(true);
        }else{
            // The same entry fills both groups: TaxName serves as both the organisation name and
            // the personal name, and mobile, email and remarks go into both copies, so switching
            // type keeps the values.
            et_name.setText(mResultData.get(0).getTaxName());
            et_TaxNo.setText(mResultData.get(0).getTaxNo());
            et_Address.setText(mResultData.get(0).getAddress());
            et_Tel.setText(mResultData.get(0).getTel());
            et_BankName.setText(mResultData.get(0).getBankName());
            et_BankNo.setText(mResultData.get(0).getBankNo());

            et_PersonTaxName.setText(mResultData.get(0).getTaxName());
            et_remarks.setText(mResultData.get(0).getRemarks());
            et_mobile.setText(mResultData.get(0).getMobile());
            et_email.setText(mResultData.get(0).getEmail());
            et_remarks2.setText(mResultData.get(0).getRemarks());
            et_mobile2.setText(mResultData.get(0).getMobile());
            et_email2.setText(mResultData.get(0).getEmail());

            // These setChecked calls run before the change listener is attached below, so
            // onCheckedChanged does not fire, and the visibility for the personal case is set by
            // hand. Any type other than 10 selects organisation.
            if(mResultData.get(0).getCustomerInvoiceType().equals("10")){
                rb_personal.setChecked(true);
                rl_person.setVisibility(View.VISIBLE);
                ly_org.setVisibility(View.INVISIBLE);
            }else{
                rb_org.setChecked(true);
            }
        }
        rg_pop.setOnCheckedChangeListener(this);
        if (!TextUtils.isEmpty(confirmString)) {
            dialog_confirm.setText(confirmString);
        }
        if (!TextUtils.isEmpty(dialog_cancelString)) {
            dialog_cancel.setText(dialog_cancelString);
        }
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Organisation removes the personal block with GONE, while personal hides the organisation
        // block with INVISIBLE, so that block still takes up its space in the layout.
        switch (i) {
            case R.id.rb_org:
                ly_org.setVisibility(View.VISIBLE);
                rl_person.setVisibility(View.GONE);
                break;
            case R.id.rb_personal:
                rl_person.setVisibility(View.VISIBLE);
                ly_org.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
