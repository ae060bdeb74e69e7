/*
 * Screen for writing a reply to a dispatch, with a description, photos or videos and chosen reply
 * members, sent through DispatchReplyPresenter. The photo button opens CameraSelectionDialog, and
 * captured files come back as MediaEvents on the EventBus. They are uploaded by the presenter, and
 * uploadFileSuccess adds them to the horizontal photo list. Members picked in
 * AddReplyMemberActivity return through onActivityResult with request code 1 and replace the
 * replier list. reply joins names and IDs, builds the request parameters with the token and the
 * presenter's attachment list, and replySuccess returns RESULT_OK and closes.
 */
package com.brarilin.glt.ui.control.reply;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.MyItemClickListener;
import com.brarilin.glt.adapter.PhotoAdapter;
import com.brarilin.glt.adapter.ReplierAdapter;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.network.bean.dispatch.DispatchingParticipantsDataRows;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.reportevent.BaseMediaBean;
import com.brarilin.glt.network.bean.reportevent.ImageBean;
import com.brarilin.glt.network.bean.reportevent.VideoBean;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;
import com.brarilin.glt.ui.patrol.reportevent.presenter.DispatchReplyPresenter;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.CameraSelectionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispatchReplyActivity extends BaseActivity implements ReportEventContract.View, IDispatchReplyView {
	@BindView(R.id.iv_add_member)
	ImageView addMember;
	@BindView(R.id.replier)
	RecyclerView recyclerReplier;
	@BindView(R.id.recycler_photos)
	RecyclerView recyclerPhotos;
	@BindView(R.id.btn_reply)
	Button btnReply;//发起回复

	@BindView(R.id.im_btn_back)
	ImageButton imBtnBack;
	@BindView(R.id.im_btn_photo)
	FrameLayout imBtnPhoto;

	private PhotoAdapter photoAdapter;
	private ReplierAdapter replierAdapter;
	/**
	 * Starts empty and is replaced by each returned pick list; it feeds both the member picker's
	 * preselection and the joined fields in reply.
	 */
	private ArrayList<DispatchingParticipantsDataRows> replyMembers =new ArrayList<>() ;
	/**
	 * Only the camera permission is checked before media capture.
	 */
	private String[] mPermissions = {Manifest.permission.CAMERA};
	@BindView(R.id.et_description)
	EditText ed_description;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dispatch_reply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration pairs with the unregister in onDestroy; captureMediaSuccessEvent receives
		// events only while the activity is registered.
		super.onCreate(savedInstanceState);
		// 注册EventBus
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		// The activity is passed for both constructor parameters, since it implements
		// ReportEventContract.View and IDispatchReplyView.
		presenter = new DispatchReplyPresenter(this, this);

		photoAdapter = new PhotoAdapter();
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerPhotos.setLayoutManager(manager);
		recyclerPhotos.setAdapter(photoAdapter);
		recyclerPhotos.setHasFixedSize(true);
		recyclerPhotos.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));
		photoAdapter.setListener(new MyItemClickListener<BaseMediaBean>() {
			@Override
			public void onClick(View v, BaseMediaBean t) {
				if (t != null) {
					// Type 2 opens an image preview and type 3 plays a video; uploadFileSuccess
					// creates items with the same codes, and other types do nothing.
					int type = t.getType();
					switch (type) {
						case 2:
							jumpToPreviewImg(t.getFilePath());
							break;
						case 3:
							playVideo(t.getFilePath());
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onLongClick(View v, BaseMediaBean t) {
				ToastUtils.show("图片视频长按");
			}
		});
		// Posting defers the focus request until the field has been attached and laid out.
		ed_description.post(() -> {
			ed_description.requestFocus();
		} );
		//回复人列表
		replierAdapter = new ReplierAdapter();
		LinearLayoutManager manager1 = new LinearLayoutManager(this);
		manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerReplier.setLayoutManager(manager1);
		recyclerReplier.setAdapter(replierAdapter);
		recyclerReplier.setHasFixedSize(true);
		recyclerReplier.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));//设置item间隔
	}

	//预览图片
	private void jumpToPreviewImg(String img) {
		Bundle bundle = new Bundle();
		bundle.putString("imgUrl", img);
		Intent openCameraIntent = new Intent(this, BrowseImageActivity.class);
		openCameraIntent.putExtras(bundle);
		startActivity(openCameraIntent);

	}

	//播放视频
	private void playVideo(String videoPath) {
		// An empty or null path opens no dialog.
		if (TextUtils.isEmpty(videoPath)) {
			return;
		}
		Dialog dialog = new Dialog(this, R.style.PlayVideoDialog);
		dialog.setCanceledOnTouchOutside(false);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		VideoView vv_video = new VideoView(this);
		vv_video.setVideoPath(videoPath);
		// On a playback error the dialog closes, the file at videoPath is deleted and a toast asks
		// to retry; returning false leaves the error marked unhandled.
		vv_video.setOnErrorListener((mp, what, extra) -> {
			LogUtils.v("gogogo play video fail");
			dialog.dismiss();
			boolean isSuccess = AttachmentHelper.deleteFile(videoPath);
			LogUtils.v("gogogo delete file = " + isSuccess);
			ToastUtils.show("视频播放异常，请重试");
			return false;
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(vv_video, layoutParams);
		dialog.setContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			// The dialog spans the full screen width and 60% of its height, so a 1920 px tall
			// screen gives 1152 px.
			int screenHeight = DisplayUtil.getScreenHeight(this);
			int width = DisplayUtil.getScreenWidth(this);
			params.width = width;
			params.height = (int) (screenHeight * 0.6);
			dialogWindow.setAttributes(params);
		}
		dialog.show();
		vv_video.start();
	}

	//camera权限检查
	protected boolean isPermissionsAllGranted(String[] permArray, int questCode) {
		if (Build.VERSION.SDK_INT < 23) {//6.0才用动态权限
			return true;
		}
		List<String> findDeniedPers = new ArrayList<>();
		// A null array skips the loop and counts as all granted.
		for (int i = 0; permArray != null && i < permArray.length; ++i) {
			if (checkSelfPermission(permArray[i]) != PackageManager.PERMISSION_GRANTED) {
				findDeniedPers.add(permArray[i]);
			}
		}
		int findSize = findDeniedPers.size();
		if (findSize != 0) {
			// Only the denied permissions are requested, and false stops the caller from going on
			// in this call.
			requestPermissions(findDeniedPers.toArray(new String[findSize]), questCode);
			return false;
		}
		return true;
	}

	/**
	 * Capture is blocked only when the list already holds more than 9 items: 9 items still open
	 * the dialog, while 10 show the limit toast.
	 */
	@OnClick(R.id.im_btn_photo)
	public void takePhoto() {
		//检查摄像头权限
		if (!isPermissionsAllGranted(mPermissions, 0)) {
			return;
		}
		if (photoAdapter.getItemCount() > 9) {
			ToastUtils.show("图片和视频附件数量已达上限");
			return;
		}

		CameraSelectionDialog dialog = new CameraSelectionDialog(this);
		dialog.show();
	}

	@OnClick(R.id.iv_add_member)
	public void addMember() {
		Intent intent = new Intent(this, AddReplyMemberActivity.class);
		intent.putExtra("commandID", getIntent().getStringExtra("commandID"));
		// The current picks and their count are sent so the picker can mark them again and label
		// its button.
		if (replyMembers!=null){
			intent.putExtra("selectedMembers", replyMembers);
			intent.putExtra("selectedNum", replyMembers.size());
		}
		// Request code 1 is the one onActivityResult checks for the picker's result.
		startActivityForResult(intent, 1);


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//添加回复人返回结果
		if (RESULT_OK == resultCode) {
			if (1==requestCode) {
				replyMembers = (ArrayList<DispatchingParticipantsDataRows>) data.getSerializableExtra("replyMember");
				replierAdapter.setNewData(replyMembers);

				replierAdapter.notifyDataSetChanged();
			}
		}
	}
	//提交回复
	@OnClick(R.id.btn_reply)
	public void reply() {
		String description = ed_description.getText().toString().trim();
		// The text is trimmed first, so a description of only spaces is rejected.
		if (description.equals("")) {
			ToastUtils.show("请输入描述信息！");
			return;
		}
		StringBuilder members= new StringBuilder();
		StringBuilder memberIDs= new StringBuilder();
		// Names and IDs are joined in the same order with commas only between items. For example,
		// members A (ID 11) and B (ID 12) give "A,B" and "11,12", and no members give two empty
		// strings.
		for (int i = 0; i < replyMembers.size(); i++) {
			members.append(replyMembers.get(i).getName());
			memberIDs.append(replyMembers.get(i).getID());
			if (i<replyMembers.size()-1){
				members.append(",");
				memberIDs.append(",");
			}
		}
		Intent intent = getIntent();
		String commandID = intent.getStringExtra("commandID");
		HashMap<String, String> dispatchParams = ((DispatchReplyPresenter) presenter).createParams(1, description, commandID, members.toString(), memberIDs.toString());
		dispatchParams.put("Token",CustomUtils.getToken());
		// Attachments come from the presenter's own list, not from photoAdapter's items.
		List<AttachmentEntity> attachmentEntities = ((DispatchReplyPresenter) presenter).getAttachmentList();
		((DispatchReplyPresenter) presenter).reply(dispatchParams, attachmentEntities);
	}

	@Override
	public void replySuccess() {
		// RESULT_OK tells the opener that the reply was sent before this screen closes.
		setResult(RESULT_OK);
		ToastUtils.show("回复成功");
		finish();

	}

	@Override
	public void requestFail(String message) {
		ToastUtils.show(message);
	}

	@OnClick(R.id.im_btn_back)
	public void onBack() {
		exit();
	}

	private void exit() {
		// The dialog cannot be dismissed by touching outside or by the back key, so only its
		// buttons close it; "继续编辑" has no listener and just dismisses it.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("继续编辑", null)
			.setMessage("是否要退出本次回复？")
			.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	@Override
	public void getEventTypeSuccess(List<EventTypeBean.EventTypeData> data) {
		// Event types are not used on this screen; only the progress dialog is closed.
		dissProgressDialog();
	}

	@Override
	public void fail(String message) {
		ToastUtils.show(message);
	}

	@Override
	public void uploadFileSuccess(UploadFileBean.UploadFileData data, int type, int audioDuration) {
		// The server's FileName becomes the item's path, which is what preview and playback later
		// open. Types other than 2 and 3 add nothing.
		String fileName = data.FileName;
		switch (type) {
			case 2:
				ImageBean image = new ImageBean();
				image.setFilePath(fileName);
				photoAdapter.getData().add(image);
				photoAdapter.notifyDataSetChanged();
				break;
			case 3:
				VideoBean video = new VideoBean();
				video.setFilePath(fileName);
				video.setDuration(audioDuration);
				video.setThumbnailFile(data.ThumbnailFile);
				photoAdapter.getData().add(video);
				photoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}


	/**
	 * MAIN thread mode delivers each posted MediaEvent on the UI thread, where it starts an upload
	 * of that file through the presenter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void captureMediaSuccessEvent(MediaEvent event) {
		((DispatchReplyPresenter) presenter).uploadFile(event.type, event.filePath, event.during);
	}
}
