/*
 * Builds a two-wheel picker dialog for a three-level port hierarchy: top-level entries carry child
 * lists via getDocklist, and those children may carry a third level. The Builder loads the top
 * list either from a caller-supplied list or by deserializing an app-private file. It then finds
 * the wheels in the inflated layout, positions them on preset ids, and attaches change listeners
 * that cascade a top-level change down to the second wheel and the third-level selection. The
 * third level has no wheel of its own; its selection is set to the first child, or to the
 * id-matched child during initial positioning. On confirm the three selected entities go to an
 * OnAreaDialogDismiss callback together with the builder's id field.
 */
package com.jallarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jallarix.Interface.OnWheelChangedListener;
import com.jallarix.R;
import com.jallarix.adapter.ArrayPortWheelAdapter;
import com.jallarix.entity.PortEntity;
import com.jallarix.view.WheelView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public  class BaseProvoiceDialog extends Dialog{
    public BaseProvoiceDialog(Context context) {
        super(context);
    }

    public BaseProvoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Passed unchanged as the last argument of OnAreaDialogDismiss on confirm.
         */
        private int id;
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private OnAreaDialogDismiss dialogDismissListener;

        /**
         * Current selection at each level; updated by initPWheel and the wheel listeners, and
         * handed to the confirm callback.
         */
        private PortEntity pPortInfo;//省港口
        private PortEntity cPortInfo;//市港口
        private PortEntity aPortInfo;//区县港口

        /**
         * initData replaces pList wholesale; cList and aList are re-pointed at the selected
         * parent's child list whenever a selection changes, so they reference the entity's own
         * list rather than a copy.
         */
        private List<PortEntity> pList=new ArrayList<PortEntity>();//存放省港口
        private List<PortEntity> cList=new ArrayList<PortEntity>();//存放市港口
        private List<PortEntity> aList=new ArrayList<PortEntity>();//存放区县港口

        private WheelView pWheel = null;//省港口
        private WheelView cWheel = null;//市港口

        private Button tv_chooseok = null;
        private Button tv_choosecancal = null;


        /**
         * Preset ids used only by initPWheel to position the wheels during create; null means
         * start at the first entry.
         */
        private String provinceId=null;
        private String cityId=null;
        private String areaId=null;

        
        Boolean isDefault=true;
        
        private boolean isAddNo=false;
        
		public boolean isAddNo() {
			return isAddNo;
		}

		public void setAddNo(boolean isAddNo) {
			this.isAddNo = isAddNo;
		}

		
		private String text=null;
        /**
         * Replaces all three preset ids, even with null, which makes initPWheel fall back to the
         * first entry at that level.
         */
        public void setpca(String provinceId,String cityId,String areaId){
        	this.provinceId=provinceId;
        	this.cityId=cityId;
        	this.areaId=areaId;
        }
        /**
         * Unlike setpca, keeps the current id for any argument that is null or empty, so earlier
         * presets survive partial input.
         */
        public void setoldpca(String provinceId,String cityId,String areaId){
        	if(provinceId!=null && !provinceId.equals("")){
            	this.provinceId=provinceId;
        	}
        	if(cityId!=null && !cityId.equals("")){
            	this.cityId=cityId;
        	}
        	if(areaId!=null && !areaId.equals("")){
            	this.areaId=areaId;
        	}
           
        }
        
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        private Boolean deleteFlagBoolean;
        /**
         * Stores only the flag and the listener; this overload sets no button text.
         */
        public Builder setNegativeButton(Boolean deleteFlagBoolean ,DialogInterface.OnClickListener listener) {
            this.deleteFlagBoolean=deleteFlagBoolean;
            this.negativeButtonClickListener = listener;
            return this;
        }
        public Builder setDialogDismissListener(OnAreaDialogDismiss onDateDialogDismiss) {
        	this.dialogDismissListener=onDateDialogDismiss;
        	return this;
        }
        /**
         * Order matters: initData fills pList before initView looks up the wheels, initViewData
         * needs both to position the wheels, and initListen runs last.
         */
        public BaseProvoiceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BaseProvoiceDialog dialog = new BaseProvoiceDialog(context, R.style.wheeldialog);
                    View layout = inflater.inflate(R.layout.basedialog, null);
                    dialog.setContentView(layout);
                    initData();//初始化数据
                    initView(dialog);
                    initViewData();
                    initListen();

            return dialog;
        }
        /**
         * Same sequence as create(), but the caller's list becomes the top level instead of the
         * list stored in the file.
         */
        public BaseProvoiceDialog create(ArrayList<PortEntity> portsData) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BaseProvoiceDialog dialog = new BaseProvoiceDialog(context, R.style.wheeldialog);
            View layout = inflater.inflate(R.layout.basedialog, null);
            dialog.setContentView(layout);
            initData(portsData);//初始化数据
            initView(dialog);
            initViewData();
            initListen();

            return dialog;
        }
        private void initListen() {
            //省
            pWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the selection back from the wheel rather than using newValue, then
                    // resets the second wheel to the first entry of the new parent.
                    pPortInfo=pList.get(pWheel.getCurrentItem());

                    //更新市
                    cList=pPortInfo.getDocklist();
                    ArrayPortWheelAdapter cAPadapter=new ArrayPortWheelAdapter(cList);
                    cWheel.setAdapter(cAPadapter);
                    cWheel.setCurrentItem(0);
                    //更新区
                    cPortInfo=cList.get(cWheel.getCurrentItem());
                    if(cPortInfo.getDocklist()!=null){
                        aList=cPortInfo.getDocklist();
                        ArrayPortWheelAdapter aPadapter=new ArrayPortWheelAdapter(aList);

                        aPortInfo=aList.get(0);
                    }

                }
            });
            //市
            cWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    // cList is re-read from the current top-level entry, so this listener relies
                    // on pPortInfo having been set by initPWheel or by the top-level listener.
                    cList=pPortInfo.getDocklist();
                    cPortInfo=cList.get(cWheel.getCurrentItem());

                    //更新区
                    if(cPortInfo.getDocklist()!=null){
                        aList=cPortInfo.getDocklist();
                        ArrayPortWheelAdapter aPadapter=new ArrayPortWheelAdapter(aList);

                        if(aList.size()>=1){
                            aPortInfo=aList.get(0);
                        }

                    }
                }
            });
        }

        /**
         * index only picks the fallback top-level entry; a matching provinceId overrides it.
         * Returns early on an empty list, leaving the wheels without adapters and the selections
         * unset.
         */
        private void initPWheel(int index) {
            if(pList.size()<=0){
                return;
            }
            pPortInfo=pList.get(index);
            ArrayPortWheelAdapter pAPadapter=new ArrayPortWheelAdapter(pList);
            pWheel.setAdapter(pAPadapter);
            if(provinceId!=null){
	            // The loop does not break, so if several entries share provinceId the last one
	            // wins; with no match setCurrentItem is not called and pPortInfo keeps the entry
	            // at index.
	            for(int i=0;i<pList.size();i++){
	            	if(pList.get(i).getId().equals(provinceId)){
	            		pWheel.setCurrentItem(i);
	                    pPortInfo=pList.get(i);
	            	}
	            }
            }else{
            	pWheel.setCurrentItem(0);
            }
            //更新市
            cList=pPortInfo.getDocklist();
            ArrayPortWheelAdapter cAPadapter=new ArrayPortWheelAdapter(cList);
            cWheel.setAdapter(cAPadapter);
            // Only the wheel is moved here; cPortInfo is read back from the wheel's position
            // afterwards, e.g. a cityId matching entry 2 yields cList.get(2).
            if(cityId!=null){
	            for(int i=0;i<cList.size();i++){
	            	if(cList.get(i).getId().equals(cityId)){
	            		cWheel.setCurrentItem(i);
	            	}
	            }
            }else{
            	cWheel.setCurrentItem(0);
            }
            cPortInfo=cList.get(cWheel.getCurrentItem());
            //更新区
            if(cPortInfo.getDocklist()!=null){
                aList=cPortInfo.getDocklist();
                ArrayPortWheelAdapter aPadapter=new ArrayPortWheelAdapter(aList);
                // No wheel shows the third level, so a matching areaId only sets aPortInfo;
                // without a match aPortInfo keeps its previous value.
                if(areaId!=null){
	                for(int i=0;i<aList.size();i++){
	                	if(aList.get(i).getId().equals(areaId)){
	                		aPortInfo=aList.get(i);
	                	}
	                }
                }else{
                    aPortInfo=aList.get(0);
                }
            }
        }

        private void initViewData() {
            initPWheel(0);
        }

        private void initView(final BaseProvoiceDialog dialog) {
            // id_f is the top-level wheel and id_s the second-level wheel in basedialog.
            pWheel=(WheelView) dialog.findViewById(R.id.id_f);
            cWheel=(WheelView) dialog.findViewById(R.id.id_s);
            tv_chooseok = (Button) dialog.findViewById(R.id.btn_confirm);
            tv_choosecancal = (Button) dialog.findViewById(R.id.btn_cancel);
            // A custom cancel label set through settext also enables the cancel callback below.
            if(text!=null){
            	tv_choosecancal.setText(text);
            }
            tv_chooseok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and UP are both handled: the first of them reports and dismisses, then the
				// listener is cleared so a later event of the same touch cannot report a second
				// time.
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (dialogDismissListener!=null){
							dialogDismissListener.OnAreaDialogDismiss(dialog,pPortInfo,cPortInfo,aPortInfo, id);
						    dialog.cancel();
						    dialog.dismiss();
						}
						dialogDismissListener=null;
						return true;
					default: return false;
				}
			}
            });
            tv_choosecancal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        	// dialogDismissEvent fires only when a custom cancel label was set,
                        	// passing the current top-level entry and a fixed id of 1; the dialog
                        	// is dismissed either way, already on DOWN.
                        	if (text!=null && dialogDismissListener!=null){
                        		dialogDismissListener.dialogDismissEvent(dialog, pPortInfo, 1);
                        	}
                            dialog.dismiss();
                            return true;
                        default: return false;
                    }
                }
            });

            pWheel.setScrollBarSize(6);
            pWheel.setVisibleItems(5);
            cWheel.setVisibleItems(5);
            pWheel.setCyclic(false);
            cWheel.setCyclic(false);
        }

        //将一位的数组长度转为两位，比如8转为08
        private String dateToString(String S){

            if(S.length()==1){
                S="0"+S;
            }
            return S;
        }


        private void initData(ArrayList<PortEntity> ports) {
        	this.pList=ports;
        }

        /**
         * Deserializes the top-level list from the app-private file local1.text. Any failure is
         * printed and leaves pList as it was, which for a fresh builder is the empty list, so
         * initPWheel then returns early. Each stream is closed in its own try, so a failed close
         * of one does not skip the other.
         */
        private void initData() {
            FileInputStream in = null;
            ObjectInputStream oin = null;
            try {
                in = context.openFileInput("local1.text");
                oin = new ObjectInputStream(in);
                Object obj = oin.readObject();
                pList = (ArrayList<PortEntity>) obj;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (oin != null)
            {
                try
                {
                    oin.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }

		/**
		 * Sets the cancel-button label; initView uses it both as the text and as the switch for
		 * the cancel callback.
		 */
		public void settext(String text) {
			this.text=text;
		}
    }
    /**
     * OnAreaDialogDismiss receives all three selections on confirm; dialogDismissEvent receives
     * only the top-level selection on cancel.
     */
    public interface OnAreaDialogDismiss {
        public void OnAreaDialogDismiss(BaseProvoiceDialog dialog,PortEntity pportinfo,PortEntity cportinfo, PortEntity aportinfo, int id);
        public void dialogDismissEvent(BaseProvoiceDialog dialog, PortEntity pportinfo, int id);

    }
}
