/*
 * Shows the user's profile card and lets the user edit it. The fields are filled from a
 * PersonalBean passed in the launching intent and from the stored account name, and the edits are
 * posted back as a multipart form. Changing the avatar is a chain of calls. Tapping the header
 * opens a popup, whose pick button launches a gallery pick (PHOTOZOOM). That result is sent on to
 * a crop intent (PHOTORESOULT). The cropped bitmap is then shown and written both to external
 * storage and to the private file pic.txt, which loadPictureInfo reads back on the next launch.
 * Saving runs on a thread pool, and its callback posts a Message to mHandler, which shows a toast
 * and finishes. finish always hands the bean back with result code 1.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.listener.AccoutCardLinOnclick;
import com.dorratia.base.CustomDialog;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.PersonalBean;
import com.dorratia.network.AsyncHttpPost_File;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * PHOTOHRAPH, PHOTOZOOM, PHOTORESOULT and CHOOSEPROVINCE are request codes that onActivityResult
 * tells apart, so each must stay distinct.
 */
public class AccoutDetailsActivity extends RootBaseActivity implements OnClickListener {
    // 照相
    public static final int PHOTOHRAPH = 1;
    // 缩放
    public static final int PHOTOZOOM = 2;
    // 结果
    public static final int PHOTORESOULT = 3;
    public static final String IMAGE_UNSPECIFIED = "image/*";
	/** 不选 */
    public static final int NONE = 0;
    private ImageView common_goBack, common_set;
    private TextView common_text;
    private ImageView acd_headerImg;
    private TextView acd_phone_text, acd_signed_text, acd_dorratiaNo_edit,
            acd_sex_text, acd_birthday_text, acd_loction_text ;
    private EditText acd_nick_edit,  acd_email_edit, acd_school_edit,
            acd_company_edit,  acd_profession_edit;
    private LinearLayout acd_sex_lin, acd_birthday_lin, acd_loction_lin;
    private PersonalBean personalBean;
    private SharedPrenfenceUtil sp = null;
    /**
     * Every dialog, toast and listener here gets its Context through mContext.get(), so the
     * reference must be set before initUI runs.
     */
    private WeakReference<Context> mContext;
    
    /**
     * Inflated once in initUI and reused as the content of every PopupWindow that ImgOnclick
     * creates.
     */
    private View accout_get_img;
    private Button acg_to_camera, acg_cancle;
    private PopupWindow popupWindow;
    
    private TextView account_configInfo;
    
    /**
     * Set to true once a cropped avatar has been applied in onActivityResult.
     */
    private boolean headerChanged = false;

    /**
     * Reassigned by every getFile call: to the target file, or to null if an exception came before
     * the File object was built.
     */
    private File saveFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accout_details);
        // Must come before initUI, which calls mContext.get() to build its text and views.
        mContext = new WeakReference<Context>(this);
        // The launching intent must carry a PersonalBean under the key "personalBean", because
        // initUI calls its getters without null checks.
        personalBean = (PersonalBean) getIntent().getExtras()
                .get("personalBean");
        // Views must be looked up before setListener attaches handlers to them and before
        // loadPictureInfo sets the header bitmap.
        initUI();
        setListener();
        loadPictureInfo();
    }

    /**
     * Restores the last cropped avatar from the private file pic.txt. On first launch the file is
     * absent, so FileNotFoundException is caught and the layout's default image stays.
     */
    private void loadPictureInfo() {
    	try {   
            FileInputStream in = openFileInput("pic.txt"); 
             if(in==null){
                 ToastUtil.showShortToast(this, "该文件不能打开");
                 return;
             }
             ByteArrayOutputStream bos = new ByteArrayOutputStream();  
             // Copies the stream in 1024-byte chunks until read returns -1. For example, a
             // 2500-byte file takes reads of 1024, 1024 and 452 bytes.
             byte buf[]=new byte[1024]; 
             int len=-1;   
             while((len=in.read(buf))!= -1){  
                 bos.write(buf, 0, len);  
             }
             // decodeByteArray returns null when the bytes are not a decodable image, and in that
             // case the current image is left as it is.
             Bitmap bmp = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);
             if(bmp!=null)
            	 acd_headerImg.setImageBitmap(bmp);
             bos.close();
             in.close();   
         } catch (FileNotFoundException e) {
             e.printStackTrace();  
         } catch (IOException e) {
             e.printStackTrace(); 
         }  
    
	}

	private void setListener() {
        acd_signed_text.setOnClickListener(new TextOnclick());
        // Each picker writes its choice into the TextView it is given. The text argument is read
        // now, after initUI has filled the fields.
        acd_sex_lin.setOnClickListener(new AccoutCardLinOnclick(acd_sex_text,
                "性别选择", mContext.get(), acd_birthday_text.getText().toString()));
        acd_birthday_lin.setOnClickListener(new AccoutCardLinOnclick(
                acd_birthday_text, "生日选择", mContext.get(), acd_birthday_text
                        .getText().toString()));
        // The location row is handled by this activity's own onClick, which launches
        // ChooseProvince.
        acd_loction_lin.setOnClickListener(this);
        // A single instance serves both back and save, and it tells them apart by view id.
        ButtonOnclick bOn = new ButtonOnclick();
        common_goBack.setOnClickListener(bOn);
        common_set.setOnClickListener(bOn);
        acd_headerImg.setOnClickListener(new ImgOnclick());
    }

    private void initUI() {
        sp = new SharedPrenfenceUtil(this);
        common_goBack = (ImageView)findViewById(R.id.common_goBack);
        common_text = (TextView)findViewById(R.id.common_text);
        common_text.setText(mContext.get().getString(R.string.my_card));
        common_set = (ImageView)findViewById(R.id.common_set);
        
        acd_headerImg = (ImageView)findViewById(R.id.acd_headerImg);
        acd_phone_text = (TextView)findViewById(R.id.acd_phone_text);
        // The phone and member number labels both show the stored "dorratia_account" value, or an
        // empty string if none was saved.
        acd_phone_text.setText(sp.getStringValue("dorratia_account", ""));
        acd_nick_edit = (EditText)findViewById(R.id.acd_nick_edit);
        acd_nick_edit.setText(personalBean.getNickname());
        acd_signed_text = (TextView)findViewById(R.id.acd_signed_text);
        // An empty signature shows a gray placeholder. TextOnclick and uploadPersonal compare
        // against the same placeholder text to treat it as empty, so all three strings must match.
        if (personalBean.getQianming().equals("")) {
            acd_signed_text.setText("请输入个性签名");
            acd_signed_text.setTextColor(Color.GRAY);
        } else {
            acd_signed_text.setText(personalBean.getQianming());
            acd_signed_text.setTextColor(Color.BLACK);
        }
        acd_dorratiaNo_edit = (TextView)findViewById(R.id.acd_dorratiaNo_edit);
        acd_dorratiaNo_edit.setText(sp.getStringValue("dorratia_account", ""));
        acd_sex_lin = (LinearLayout)findViewById(R.id.acd_sex_lin);
        acd_sex_text = (TextView)findViewById(R.id.acd_sex_text);
        acd_sex_text.setText(personalBean.getSex());
        acd_birthday_lin = (LinearLayout)findViewById(R.id.acd_birthday_lin);
        acd_birthday_text = (TextView)findViewById(R.id.acd_birthday_text);
        acd_birthday_text.setText(personalBean.getBirthday());
        acd_email_edit = (EditText)findViewById(R.id.acd_email_edit);
        acd_email_edit.setText(personalBean.getEmail());
        acd_school_edit = (EditText)findViewById(R.id.acd_school_edit);
        acd_school_edit.setText(personalBean.getSchool());
        acd_company_edit = (EditText)findViewById(R.id.acd_company_edit);
        acd_company_edit.setText(personalBean.getCompany());
        acd_loction_lin = (LinearLayout)findViewById(R.id.acd_loction_lin);
        acd_loction_text = (TextView)findViewById(R.id.acd_loction_text);
        acd_loction_text.setText(personalBean.getPalce());
        acd_profession_edit = (EditText)findViewById(R.id.acd_profession_edit);
        acd_profession_edit.setText(personalBean.getVocation());
        
        // Inflated with no parent. setAlpha takes 0 to 255, so 100 makes the popup background
        // partly see-through.
        accout_get_img = LayoutInflater.from(mContext.get()).inflate(
                R.layout.accout_get_img, null);
        accout_get_img.getBackground().setAlpha(100);
        acg_to_camera = (Button)accout_get_img.findViewById(R.id.acg_to_camera);
        acg_cancle = (Button)accout_get_img.findViewById(R.id.acg_cancle);

        account_configInfo = (TextView)findViewById(R.id.account_configInfo);
        // The text held in MyApplication.earnmoneyType6 is rendered as HTML markup.
        account_configInfo.setText(Html.fromHtml(MyApplication.earnmoneyType6));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("1222231231231231"); 
		// Only results not cancelled by the user are processed.
		if (resultCode != NONE) {
	         if (requestCode == PHOTOHRAPH) {
	        	 // 从相机返回的数据
	              File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
	              startPhotoZoom(Uri.fromFile(picture));
	         }
	         // The pick, crop and location branches all need the returned intent. A null intent
	         // skips them and also skips super.onActivityResult.
	         if (data != null) {
	             if (requestCode == PHOTOZOOM) {
	                  // The picked image's URI goes straight into the crop intent, whose result
	                  // comes back as PHOTORESOULT.
	                  startPhotoZoom(data.getData());
	             }
	             if (requestCode == PHOTORESOULT) {
	            	   // Resets the "get_icon" flag that POPOnclick set to "yes" when the pick
	            	   // started.
	            	   sp.putStringValue("get_icon", "no");
	            	   sp.commit();
	            	   	Bundle extras = data.getExtras();
		                   if (extras != null) {
		                	   	
		                       // The cropped bitmap arrives in the "data" extra because
		                       // startPhotoZoom asks for return-data; it is 64 by 64 pixels.
		                       Bitmap  photo = (Bitmap) extras.getParcelable("data");
		                       ByteArrayOutputStream stream = new ByteArrayOutputStream(); // output stream
		                       // One JPEG encode at quality 75 supplies the bytes for both
		                       // temp1.jpg on external storage and the private pic.txt.
		                       photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		                       getFile(stream.toByteArray(),
		                                Environment.getExternalStorageDirectory().getPath(), "temp1.jpg");
		                       acd_headerImg.setImageBitmap(photo);
		                       headerChanged = true;
		                       byte[] bitmap_byte = stream.toByteArray();
		                       try {
		                            // MODE_PRIVATE overwrites any earlier pic.txt, so
		                            // loadPictureInfo always sees the latest crop.
		                            FileOutputStream fout = openFileOutput("pic.txt", MODE_PRIVATE);
		                            fout.write(bitmap_byte);
		                            fout.close();   
		                        } catch (FileNotFoundException e) {
		                            e.printStackTrace();
		                        } catch (IOException e) {
		                            e.printStackTrace();
		                        }
		                 }
	             }
	             if (requestCode == CHOOSEPROVINCE && data != null) {
	                // ChooseProvince returns the name under "cityName"; a null or empty name keeps
	                // the current location text.
	                String cityName = data.getExtras().getString("cityName");

	                System.out.println("sdfsadfsadf-->" + cityName);
	                if (cityName != null && !cityName.equals("")) {
	                	acd_loction_text.setText(cityName);
	                }

	            }
	             super.onActivityResult(requestCode, resultCode, data);
	         }
	     }
	}
	/**
	 * Writes bfile to filePath/fileName. Any exception is printed and swallowed, the streams are
	 * closed in finally, and saveFile records the target file.
	 */
	private void getFile(byte[] bfile, String filePath, String fileName) {

		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists() && dir.isDirectory()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			// The file is created if needed before the stream opens.
			file = new File(filePath, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}else{
				file.deleteOnExit();
				file.createNewFile();
			}
			// Opening FileOutputStream truncates an existing file, so old contents are replaced
			// rather than appended to.
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream flushes it and closes fos as well; the second close
			// below has no further effect.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		saveFile = file;
	}
  
    
    /**
     * Builds the system crop intent with a 1:1 aspect ratio and a 64 by 64 output. Because
     * return-data is true, the result carries the bitmap itself, which onActivityResult reads
     * under PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 64);  
        intent.putExtra("outputY", 64);  
 
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, PHOTORESOULT);  
    }
    
    /**
     * Kept as a field so the anonymous button listeners inside TextOnclick can dismiss the dialog
     * they belong to.
     */
    private CustomDialog dialog;
    /**
     * Opens a dialog with an editor for the signature, prefilled with the current text; the
     * placeholder is shown there as an empty field.
     */
    class TextOnclick implements OnClickListener {
        private EditText signedEdit;

        @Override
        public void onClick(View v) {
            signedEdit = new EditText(mContext.get());
            signedEdit.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            signedEdit.setText(acd_signed_text.getText().toString().equals(
                    "请输入个性签名") ? "" : acd_signed_text.getText().toString());
            dialog = new CustomDialog(mContext.get(),
                    R.style.customDialog, mContext.get().getString(R.string.signed), signedEdit,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm copies the edited text into the label, and cancel discards
                            // it; nothing is sent until the save button is pressed.
                            acd_signed_text.setText(signedEdit.getText()
                                    .toString());
                            dialog.dismiss();
                        }
                    }, "取消", "确定");
            // The outside tap is disabled, cancel is turned off, and the key listener consumes
            // BACK by returning true, so the dialog closes only through its two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }

    }

    /**
     * 提交个人信息
     */
    private void uploadPersonal() {
    	// The progress dialog is dismissed in both onSuccess and onFail.
    	getProgressDialog().showLoadDataProgress("正在保存个人信息，请稍后...");
        // The view values are copied into the bean before the request, so finish returns the
        // edited bean even when saving fails.
        personalBean.setNickname(acd_nick_edit.getText().toString());
        personalBean.setHuiyuanhao(acd_dorratiaNo_edit.getText().toString());
        personalBean.setSex(acd_sex_text.getText().toString());
        personalBean.setBirthday(acd_birthday_text.getText().toString());
        personalBean.setEmail(acd_email_edit.getText().toString());
        personalBean.setSchool(acd_school_edit.getText().toString());
        personalBean.setCompany(acd_company_edit.getText().toString());
        personalBean.setPalce(acd_loction_text.getText().toString());
        personalBean.setVocation(acd_profession_edit.getText().toString());
        // The placeholder maps back to an empty signature, matching how initUI shows an empty one.
        personalBean.setQianming(acd_signed_text.getText().toString()
                .equals("请输入个性签名") ? "" : acd_signed_text.getText().toString());
        
        // Each text part is encoded as UTF-8. The stored account name and password go with every
        // save, and the part names, including "Email" and "Palce", are sent exactly as spelled.
        MultipartEntity entity = new MultipartEntity();
        try {
			entity.addPart("uname",
					new StringBody(sp.getStringValue("dorratia_account", ""), Charset.forName("UTF-8")));
			entity.addPart("upass",
					new StringBody(sp.getStringValue("dorratia_password", ""), Charset.forName("UTF-8")));
			entity.addPart("nickname",
					new StringBody(personalBean.getNickname(), Charset.forName("UTF-8")));
			entity.addPart("qianming",
					new StringBody(personalBean.getQianming(), Charset.forName("UTF-8")));
			entity.addPart("huiyuanhao",
					new StringBody(personalBean.getHuiyuanhao(), Charset.forName("UTF-8")));
			entity.addPart("sex",
					new StringBody(personalBean.getSex(), Charset.forName("UTF-8")));
			entity.addPart("birthday",
					new StringBody(personalBean.getBirthday(), Charset.forName("UTF-8")));
			entity.addPart("Email",
					new StringBody(personalBean.getEmail(), Charset.forName("UTF-8")));
			entity.addPart("school",
					new StringBody(personalBean.getSchool(), Charset.forName("UTF-8")));
			entity.addPart("company",
					new StringBody(personalBean.getCompany(), Charset.forName("UTF-8")));
			entity.addPart("Palce",
					new StringBody(personalBean.getPalce(), Charset.forName("UTF-8")));
			entity.addPart("vocation",
					new StringBody(personalBean.getVocation(), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // A reply starting with "0" means success, and the message text begins at index 2. For
        // example, "0:done" gives what=1 with obj "done", while "1:bad" gives what=2 with obj
        // "bad".
        AsyncHttpPost_File asyn = new AsyncHttpPost_File(InterfaceURL.URL_user_personal_edit, entity,new RequestResultCallback() {
    
        @Override
        public void onSuccess(String str) {
	        getProgressDialog().dismiss();
	    	// A null or empty reply sends no message, so the progress dialog closes but the screen
	    	// stays open.
	    	if(str!=null&&!"".equals(str))
	        {
	        	if(str.substring(0, 1).equals("0"))
	        	{
	        		// The callback may run off the main thread, so UI work is handed to mHandler
	        		// rather than done here.
	        		Message msg =new Message();
	        		msg.what=1;
	        		msg.obj=str.substring(2, str.length());
	        		mHandler.sendMessage(msg);
	        	}else
	        	{
	        		Message msg=new Message();
	        		msg.what=2;
	        		msg.obj=str.substring(2, str.length());
	        		mHandler.sendMessage(msg);
	        	}
	        }
       }

        @Override
        public void onFail(Exception e) {
        	getProgressDialog().dismiss();
        	Message msg=new Message();
    		msg.what=2;
    		msg.obj="保存失败";
    		mHandler.sendMessage(msg);
            e.printStackTrace();
        }
    });
        // The request runs on the shared pool and is also registered in the BaseRequest list.
        DefaultThreadPool.getInstance().execute(asyn);
        BaseRequest.getBaseRequests().add(asyn);
    }

    /**
     * Every exit, whether back, save success or save failure, returns the current bean under
     * "personalBean" with result code 1.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("personalBean", personalBean);
        this.setResult(1, data);
        super.finish();
    }

    /**
     * Created when the activity object is built, so its messages are handled on the main thread.
     * what=1 shows a toast, stores nick_name and qian_ming in preferences and finishes; what=2
     * shows a toast and finishes.
     */
    Handler mHandler =new Handler()
    { @Override
    public void handleMessage(Message msg){
    	switch (msg.what) {
		case 1:
			ToastUtil.showLongToast(mContext.get(), msg.obj.toString());
			sp.putStringValue("nick_name",personalBean.getNickname());
            sp.putStringValue("qian_ming",personalBean.getQianming());
            sp.commit();
            finish();
			break;
		case 2:
			ToastUtil.showLongToast(mContext.get(), msg.obj.toString());
			finish();
		}
    	
    }};

    /**
     * The save icon (common_set) uploads the profile; any other view it is attached to, here the
     * back icon, just finishes.
     */
    class ButtonOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.common_set) {
                uploadPersonal();
            } else {
                finish();
            }
        }
    }
    /**
     * Only the location row is routed here, and its result comes back under CHOOSEPROVINCE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.acd_loction_lin:
            Intent intent = new Intent(this,ChooseProvince.class);
            startActivityForResult(intent,CHOOSEPROVINCE);

            break;

        default:
            break;
        }
    }
    /**
     * Request code for ChooseProvince; it must differ from the photo codes 1 to 3 used in
     * onActivityResult.
     */
    public static final int CHOOSEPROVINCE = 99;
    
    
    /**
     * Each tap builds a new full-screen PopupWindow around the same inflated view and attaches
     * fresh button listeners.
     */
    class ImgOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
        	popupWindow = new PopupWindow(accout_get_img,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	 popupWindow.setOutsideTouchable(false);
             popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
             POPOnclick pOn = new POPOnclick();
             acg_to_camera.setOnClickListener(pOn);
             acg_cancle.setOnClickListener(pOn);
            
        }
    }
    
    /**
     * The pick button sets "get_icon" to "yes" and starts a gallery pick for images under
     * PHOTOZOOM. Either button then dismisses the popup if it is showing.
     */
    class POPOnclick implements OnClickListener {

		@Override
		public void onClick(View v) { 
			   if(v.getId()==R.id.acg_to_camera) 
				   {
				   sp.putStringValue("get_icon", "yes");
				   sp.commit();
				   Intent intent = new Intent("android.intent.action.PICK", null);  
	                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED); 
	                startActivityForResult(intent, PHOTOZOOM);
			   } 
			   if (popupWindow != null && popupWindow.isShowing()) {
         			popupWindow.dismiss();
         		}   
		}
    	
    }
    
}
