/*
 * Shows a progress dialog while a background thread downloads an APK from url to the file path
 * downAdress, then hands the file to the system installer. show builds the dialog, which creates
 * myProgressBar, and only then starts DownApk, so the bar exists before the thread updates it.
 * Outcomes reach the IProgressFinishListener through handler messages: a finish message reports
 * TYPE_DOWN_APK with the path, and message 2 reports an error. Each of these clears the listener
 * and destroys the dialog.
 */
package com.jallarix.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.jallarix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DialogProgress extends BaseDialogCreater{
	 /** 下载中 */     
    private static final int DOWNLOAD = 0; 
    /** 下载结束 */     
    private static final int DOWNLOAD_FINISH = 1;
    /** 下载保存路径 */     
    private String downAdress;
    /** 保存安装包名字 */     
    private String UPDATE_SERVERAPK = "kuaileqianbao.apk";
    /** 是否取消更新 */     
    private boolean cancelUpdate = false;

    private Context context;     
    /** 进度条 */    
    private ProgressBar myProgressBar;
    private String url;     
    public static final int TYPE_DOWN_PATH = 1;
    public static final int TYPE_DOWN_APK = 2;
    private IProgressFinishListener listener;
    public static interface IProgressFinishListener{
    	public  void onProgressFinish(int type,String progress);
    	public void onProgressErrorer();
    }     
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * instance must be created on a thread with a Looper, normally the main thread.
     */
    Handler handler = new Handler() {         
        public void handleMessage(Message msg) {           
            switch (msg.what) {            
            // 正在下载            
            case DOWNLOAD:                
                // 设置进度条位置                
                myProgressBar.setProgress(msg.arg1);                
                break;            
            case DOWNLOAD_FINISH:	            	
	            if (listener!=null) {
					listener.onProgressFinish(TYPE_DOWN_APK,downAdress);
					// Clearing the listener makes the callback fire at most once; destroy runs
					// only when a listener was set.
					listener  = null;
					 destroy();
				}
	           
	            break;    
            // 下载失败
            case 2:	            	
	            if (listener!=null) {
					listener.onProgressErrorer();
					listener  = null;
					 destroy();
				}	           
	            break;  
            default:                
                break;            
            }            
            super.handleMessage(msg);        
        }    
    };    
    private String address;    
	private Activity activity;
	
	public DialogProgress() {
		
		
	}

	 /**
	  * Returns a new instance built by the no-argument constructor, so its context, url and
	  * downAdress are all null.
	  */
	 public   DialogProgress  getIntent(){
			return new DialogProgress();
			
		}
	 
	 public DialogProgress(Context context, String url,String downAdress) {
	        this.context = context;
	        this.url = url;
	        this.downAdress = downAdress;
	    }
	 
	 public void  setListener(IProgressFinishListener listener) {
		 this.listener =  listener ;
	 }
	 
	 public View createView(Context context) {

	  
	        View diaLogView = LayoutInflater.from(context).inflate(R.layout.update_progressbar, null);

	       
	        myProgressBar = (ProgressBar)diaLogView.findViewById(R.id.my_progress);
	        return diaLogView;
			
			
	}
	 
	public void show(int height, Activity activity) {
		super.show(height, activity);
		DownApk(url, downAdress);
	}

	public void setmaxleng(int leng){
		myProgressBar.setMax(leng);
	}
	
	/**
	 * The second argument becomes the max; a first argument of 0 leaves the current progress
	 * unchanged.
	 */
	public void setprogress(int leng,int noew){
		myProgressBar.setMax(noew);
		if (leng!=0) {
			myProgressBar.setProgress(leng);
		}
	
	}

	public   void DownApk(final  String urlpath, final String downAdress) {
		new Thread(){
			@Override
			public void run() {
					HttpGet get = new HttpGet(urlpath);
					DefaultHttpClient client = new DefaultHttpClient();
					FileOutputStream fileOutputStream = null;
					try {
						HttpResponse httpResponse = client.execute(get);
						HttpEntity entity = httpResponse.getEntity();
	                    // This is the Content-Length, or a negative value when the server does not
	                    // send one; in that case the bar is not advanced.
	                    long length = entity.getContentLength();
						
						int i = 0;
						HttpURLConnection conn  = (HttpURLConnection)new URL(urlpath).openConnection();
			            conn.connect();
		              
			            myProgressBar.setMax((int) length);
						InputStream inputStream = entity.getContent();
						if(inputStream != null){
							File file = new File(downAdress);
							
							fileOutputStream = new FileOutputStream(file);
							
							byte[] b = new byte[1024];
							int j = 0;
							// Copies 1024 bytes at a time and counts them in i. Example: a
							// 3000-byte body reads 1024, 1024 and 952 bytes, moving the progress
							// to 1024, 2048 and 3000 of a max of 3000.
							while( (j = inputStream.read(b))!=-1){
								fileOutputStream.write(b, 0, j);
								i += j;
								if(length>0){
									myProgressBar.setProgress(i);
								}
							}
						
						}
						update(); 
						fileOutputStream.flush();
						if(fileOutputStream !=null){
						fileOutputStream.close();
						}
						down();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					} finally {
						// Closing an already closed FileOutputStream has no effect, so this second
						// close does nothing after the normal path.
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					
					
				
			}
			
		}.start();

	}
	 
	 public void down(){
		    new Thread(){
		      public void run(){
		        handler.sendEmptyMessage(DOWNLOAD);
		      }
		    }.start();
	 	}
	 

	 /**
	  * Needs the context passed to the three-argument constructor. FLAG_ACTIVITY_NEW_TASK lets a
	  * context that is not an Activity start the installer, and the process is killed right after
	  * the install screen is requested.
	  */
	 public void update(){
		    Intent ichengk = new Intent("android.intent.action.VIEW");
            ichengk.setDataAndType(Uri.fromFile(new File(downAdress)),"application/vnd.android.package-archive");
            ichengk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ichengk);
            android.os.Process.killProcess(android.os.Process.myPid());
         
	 	}

}
