/*
 * Binds a list of chat entries to rows of six kinds (text, picture and voice, each received or
 * sent), picking the layout from each entry's message type. getView inflates a row and caches its
 * views in a matching holder on first use. It then fills in time, text or image and attaches click
 * handlers that read the entry at click time. Text is HTML-escaped and passed through replace, so
 * bracketed emoticon tokens become img tags that the ImageGetter resolves to drawables via
 * getResourceId. Picture rows show picUtil thumbnails and open ShowPictureActivity; voice rows
 * animate while play sounds the file.
 */
package com.valriren.smartphone.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valriren.smartphone.im.bean.ChatMsgEntity;
import com.valriren.smartphone.im.util.MessageController;
import com.valriren.smartphone.util.ResourceReader;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	private Context mcontext;
	private static final int ITEMCOUNT = 2;
	private List<ChatMsgEntity> coll;// 消息对象数组
	/**
	 * Shared by getView and the voice click handlers; each bind and each voice click overwrites
	 * it, so it holds whichever entry was touched last.
	 */
	private ChatMsgEntity entity;
	private int[] imgs = new int[] {};
	private LayoutInflater mInflater;
	/**
	 * Holds only the player from the latest play call; earlier players release themselves on
	 * completion.
	 */
	private MediaPlayer mediaPlayer;
	private MessageController mController;
	private boolean sendTaskOver;
	private int sendPercent;
	private String updateRecFileName;
	public void setUpdateRecFileName(String updateRecFileName) {
		this.updateRecFileName = updateRecFileName;
	}
	private String updateSendFileName;
	public void setUpdateSendFileName(String updateSendFileName) {
		this.updateSendFileName = updateSendFileName;
	}
	private boolean receiveTaskOver;
	public void setReceiveTaskOver(boolean receiveTaskOver) {
		this.receiveTaskOver = receiveTaskOver;
	}
	public void setSendTaskOver(boolean sendTaskOver) {
		this.sendTaskOver = sendTaskOver;
	}
	public void setSendPercent(int sendPercent) {
		this.sendPercent = sendPercent;
	}

	/**
	 * The list is kept by reference, so entries the caller adds to it appear once the adapter is
	 * notified of the change.
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,MessageController controller) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.mcontext=context;
		this.mController = controller;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The message type doubles as the view type, so ListView recycles a row only into a row of the
	 * same kind; the values must lie between 0 and 5 to fit getViewTypeCount.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		return entity.getMessageType();
	}

	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * position is final because the click handlers capture it to re-read the entry when clicked.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder_msgFrom holder_msgFrom = null;
		ViewHolder_msgTo holder_msgTo = null;
		ViewHolder_imageFrom holder_imageFrom =null;
		ViewHolder_imageTo holder_imageTo =null;
		ViewHolder_voiceFrom holder_voiceFrom =null;
		ViewHolder_voiceTo holder_voiceTo =null;

		// Written to the shared field on every bind; the click handlers below fetch the entry from
		// coll again instead of trusting it.
		entity = coll.get(position);
		int type = getItemViewType(position);

		// Only a fresh row is inflated and tagged; a recycled convertView already carries the
		// holder for its type, which the second if-chain casts back.
		if (convertView == null) {
			if (type == ChatMsgEntity.TYPE_MESSAGE_RECEIVE) { // 对方信息
				holder_msgFrom = new ViewHolder_msgFrom();
				convertView = View.inflate(mcontext, ResourceReader.read(mcontext, "layout", "im_layout_item_messagefrom"), null);
				holder_msgFrom.tv_time = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_message_time"));
				holder_msgFrom.tv_message = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "chat_item_message"));
				convertView.setTag(holder_msgFrom);
			} else if (type == ChatMsgEntity.TYPE_MESSAGE_SEND) { // 本人信息
				holder_msgTo = new ViewHolder_msgTo();
				convertView = View.inflate(mcontext, ResourceReader.read(mcontext, "layout", "im_layout_item_messageto"), null);
				holder_msgTo.tv_time = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_message_time"));
				holder_msgTo.tv_message = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "chat_item_message"));
				convertView.setTag(holder_msgTo);
			} else if (type == ChatMsgEntity.TYPE_PIC_RECEIVE) { // 对方图片
				holder_imageFrom = new ViewHolder_imageFrom();
				convertView = View.inflate(mcontext, ResourceReader.read(mcontext, "layout", "im_layout_item_imagefrom"), null);
				holder_imageFrom.tv_time = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_message_time"));
				holder_imageFrom.iv_image = (ImageView) convertView.findViewById(ResourceReader.read(mcontext, "id", "chat_item_image"));
				holder_imageFrom.ll_loading = (LinearLayout) convertView.findViewById(ResourceReader.read(mcontext, "id", "ll_loading"));
				convertView.setTag(holder_imageFrom);
			} else if (type == ChatMsgEntity.TYPE_PIC_SEND) { // 本人图片
				holder_imageTo = new ViewHolder_imageTo();
				convertView = View.inflate(mcontext, ResourceReader.read(mcontext, "layout", "im_layout_item_imageto"), null);
				holder_imageTo.tv_time = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_message_time"));
				holder_imageTo.iv_image = (ImageView) convertView.findViewById(ResourceReader.read(mcontext, "id", "chat_item_image"));
				holder_imageTo.tv_sendPercent= (TextView)convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_sendpercent"));
				holder_imageTo.ll_sending = (LinearLayout) convertView.findViewById(ResourceReader.read(mcontext, "id", "ll_sending"));
				convertView.setTag(holder_imageTo);
			} else if (type == ChatMsgEntity.TYPE_VOICE_RECEIVE) {// 对方语音
				holder_voiceFrom = new ViewHolder_voiceFrom();
				convertView = View.inflate(mcontext, ResourceReader.read(mcontext, "layout", "im_layout_item_voicefrom"), null);
				holder_voiceFrom.tv_time = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_message_time"));
				holder_voiceFrom.iv_voice = (ImageView) convertView.findViewById(ResourceReader.read(mcontext, "id", "iv_chat_item_voice"));
				convertView.setTag(holder_voiceFrom);
			} else if (type == ChatMsgEntity.TYPE_VOICE_SEND) {// 本人语音
				holder_voiceTo = new ViewHolder_voiceTo();
				convertView = View.inflate(mcontext, ResourceReader.read(mcontext, "layout", "im_layout_item_voiceto"), null);
				holder_voiceTo.tv_time = (TextView) convertView.findViewById(ResourceReader.read(mcontext, "id", "tv_message_time"));
				holder_voiceTo.iv_voice = (ImageView) convertView.findViewById(ResourceReader.read(mcontext, "id", "iv_chat_item_voice"));
				convertView.setTag(holder_voiceTo);
			}
		}
		
		if(type == ChatMsgEntity.TYPE_MESSAGE_RECEIVE){
			holder_msgFrom = (ViewHolder_msgFrom)convertView.getTag();
			holder_msgFrom.tv_time.setText(entity.getDate());
			// Escaping first turns any angle brackets the user typed into entities, so only the
			// tags inserted by replace reach Html.fromHtml; for "hi [爱]" it sees "hi <img
			// src='ai'>" and the getter loads drawable ai.
			holder_msgFrom.tv_message.setText(Html.fromHtml(replace(TextUtils.htmlEncode(entity.getMessage())),
					new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							// getResourceId yields 0 when the name cannot be read; the bounds are
							// set to the intrinsic size because a drawable starts with an empty
							// rectangle and would take no space.
							Drawable drawable = mcontext.getResources().getDrawable(
									getResourceId(source));
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							return drawable;
						}
					}, null));
		}else if(type == ChatMsgEntity.TYPE_MESSAGE_SEND){
			holder_msgTo = (ViewHolder_msgTo)convertView.getTag();
			holder_msgTo.tv_time.setText(entity.getDate());
			holder_msgTo.tv_message.setText(Html.fromHtml(replace(TextUtils.htmlEncode(entity.getMessage())),
					new Html.ImageGetter() {
						public Drawable getDrawable(String source) {
							Drawable drawable = mcontext.getResources().getDrawable(
									getResourceId(source));
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							return drawable;
						}
					}, null));
		}else if(type == ChatMsgEntity.TYPE_PIC_RECEIVE){
			holder_imageFrom = (ViewHolder_imageFrom)convertView.getTag();
			holder_imageFrom.tv_time.setText(entity.getDate());
			// Until the entry reaches SENDINGOVER the row shows the loading overlay and a
			// placeholder instead of decoding the file.
			if(entity.getIsSending()==ChatMsgEntity.SENDINGOVER){
				holder_imageFrom.ll_loading.setVisibility(View.GONE);
				// picUtil decodes a subsampled bitmap synchronously each time the row is bound.
				holder_imageFrom.iv_image.setImageBitmap(picUtil(entity.getFilePath()));
			}else{
				holder_imageFrom.ll_loading.setVisibility(View.VISIBLE);
				holder_imageFrom.iv_image.setImageResource(ResourceReader.read(mcontext, "drawable", "pic_bg"));
			}
			holder_imageFrom.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the entry through the captured position at click time rather than the
					// shared field, which later binds overwrite.
					ChatMsgEntity entity = coll.get(position);
					// An empty or null path shows a toast instead of opening the viewer.
					if(!"".equals(entity.getFilePath())&&entity.getFilePath()!=null){
						Intent intent = new Intent(mcontext,ShowPictureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("filepath", entity.getFilePath());
						intent.putExtras(bundle);
						mcontext.startActivity(intent);
					}else{
						Toast.makeText(mcontext, "文件未找到！", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}else if (type == ChatMsgEntity.TYPE_PIC_SEND) { // 本人图片
			holder_imageTo = (ViewHolder_imageTo)convertView.getTag();
			holder_imageTo.tv_time.setText(entity.getDate());
			holder_imageTo.iv_image.setImageBitmap(picUtil(entity.getFilePath()));
			// Made visible first because a recycled row may have had it hidden for a finished
			// entry; it is hidden again only when this entry is SENDINGOVER.
			holder_imageTo.ll_sending.setVisibility(View.VISIBLE);
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER) {
				holder_imageTo.ll_sending.setVisibility(View.GONE);
			}
			holder_imageTo.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatMsgEntity entity = coll.get(position);
					if(!"".equals(entity.getFilePath())&&entity.getFilePath()!=null){
						Intent intent = new Intent(mcontext,ShowPictureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("filepath", entity.getFilePath());
						intent.putExtras(bundle);
						mcontext.startActivity(intent);
					}else{
						Toast.makeText(mcontext, "文件未找到！", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		} else if (type == ChatMsgEntity.TYPE_VOICE_RECEIVE) {// 对方语音
			holder_voiceFrom = (ViewHolder_voiceFrom)convertView.getTag();
			holder_voiceFrom.tv_time.setText(entity.getDate());
			holder_voiceFrom.iv_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Assigns the shared field, so a click also changes what the field holds until
					// the next bind.
					entity = coll.get(position);
					// The frame animation becomes the view's background and starts before play;
					// play's completion listener stops it and puts back the static icon.
					if(!"".equals(entity.getFilePath())){
						v.setBackgroundResource(ResourceReader.read(mcontext, "anim", "valriren_im_chatfrom_playing"));
						AnimationDrawable chatPlayAnim = (AnimationDrawable) v.getBackground();
						chatPlayAnim.start();
						// true marks an incoming message and selects the incoming icon when
						// playback ends.
						play(entity.getFilePath(), chatPlayAnim, v, true);
					}else{
						Toast.makeText(mcontext, "未找到文件！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (type == ChatMsgEntity.TYPE_VOICE_SEND) {// 本人语音
			holder_voiceTo = (ViewHolder_voiceTo)convertView.getTag();
			holder_voiceTo.tv_time.setText(entity.getDate());
			holder_voiceTo.iv_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					entity = coll.get(position);
					if(!"".equals(entity.getFilePath())){
						v.setBackgroundResource(ResourceReader.read(mcontext, "anim", "valriren_im_chatto_playing"));
						AnimationDrawable chatPlayAnim = (AnimationDrawable) v.getBackground();
						chatPlayAnim.start();
						// false selects the outgoing icon when playback ends.
						play(entity.getFilePath(), chatPlayAnim, v, false);
					}else{
						Toast.makeText(mcontext, "未找到文件！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return convertView;
	}

	static class ViewHolder_msgFrom {
		TextView tv_time;
		TextView tv_message;
	}
	
	static class ViewHolder_msgTo {
		TextView tv_time;
		TextView tv_message;
	}
	
	static class ViewHolder_imageFrom {
		TextView tv_time;
		ImageView iv_image;
		LinearLayout ll_loading;
	}
	
	static class ViewHolder_imageTo {
		TextView tv_time;
		ImageView iv_image;
		TextView tv_sendPercent;
		LinearLayout ll_sending;
	}
	
	static class ViewHolder_voiceFrom{
		TextView tv_time;
		ImageView iv_voice;
	}
	
	static class ViewHolder_voiceTo{
		TextView tv_time;
		ImageView iv_voice;
		
	}

	/**
	 * Looks up a drawable by name for the ImageGetter; a failed lookup is logged and yields 0.
	 */
	public int getResourceId(String name) {
		int resourceId = 0;
		try {
			resourceId = ResourceReader.read(mcontext, "drawable", name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	/**
	 * The replacements run in order, each over the whole string; every token maps to an img tag
	 * whose src is a drawable name, and text without tokens comes back unchanged.
	 */
	public String replace(String msg) {
		return msg.replace("[爱]", "<img src='ai'>")
				.replace("[大怒]", "<img src='danu'>")
				.replace("[大笑]", "<img src='daxiao'>")
				.replace("[得意]", "<img src='deyi'>")
				.replace("[盯]", "<img src='ding'>")
				.replace("[害羞]", "<img src='haixiu'>")
				.replace("[惊讶]", "<img src='jingya'>")
				.replace("[囧]", "<img src='jiong'>")
				.replace("[酷]", "<img src='ku'>")
				.replace("[狂汗]", "<img src='kuanghan'>")
				.replace("[难过]", "<img src='nanguo'>")
				.replace("[怒]", "<img src='nu'>")
				.replace("[亲亲]", "<img src='qinqin'>")
				.replace("[衰]", "<img src='shuai'>")
				.replace("[调皮]", "<img src='tiaopi'>")
				.replace("[微笑]", "<img src='weixiao'>")
				.replace("[无语]", "<img src='wuyu'>")
				.replace("[斜眼笑]", "<img src='xieyanxiao'>")
				.replace("[晕]", "<img src='yun'>")
				.replace("[装醉笑]", "<img src='zhuangzuixiao'>");
	}
	
	/**
	 * Each call makes a new player and prepares it synchronously, so a bad path ends in the logged
	 * exception and the player's release. On completion the animation stops, the icon for the
	 * message direction is restored and that player is released.
	 */
	public void play(String path,final AnimationDrawable animDrawable,final View v,final boolean isComingMsg) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			// prepare blocks the calling thread, here the UI thread handling the click, until the
			// file is ready to play.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					animDrawable.stop();
					if (isComingMsg) {
						v.setBackgroundResource(ResourceReader.read(mcontext, "drawable", "chatfrom_voice_playing"));
					} else {
						v.setBackgroundResource(ResourceReader.read(mcontext, "drawable", "chatto_voice_playing"));
					}
					mp.release();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
		}
	}
	
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	//压缩图片
	public Bitmap picUtil(String filepath) {		
		// This first decode only reads the dimensions into options and returns no bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		int width = 100;
		int heigh = 100;
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath,options);
		// Integer division by the 100-pixel target: an 800 by 600 image gives 8 and 6, so the
		// larger, 8, becomes inSampleSize, which the decoder may round down to a power of two.
		int ratioW = options.outWidth/width;
		int ratioH = options.outHeight/heigh;
		int ratio;
		if(ratioW>ratioH){
			ratio=ratioW;
		}else{
			ratio=ratioH;
		}
		// Ratio 0 means both sides are under 100 pixels, so the file is decoded at full size; an
		// unreadable file reports -1 dimensions, which also gives 0, and the plain decode then
		// returns null.
		if(ratio > 0){
			options.inSampleSize = ratio;
			// Has to be turned off, or the second decode would again return only the bounds.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filepath,options);
		}else{
			bitmap = BitmapFactory.decodeFile(filepath);
		}
		return bitmap;
	}
	

}
