/*
 * Lets the user pick reply recipients from the participants of one dispatch and hands the picks
 * back to the screen that opened it. On start it asks AddReplyMemberPresenter for the participants
 * of the "commandID" extra. When the list arrives through getMemberSuccess, rows found in the
 * caller's "selectedMembers" extra are marked again. Tapping a row toggles its isSelect flag and
 * recounts the button label. The add button returns every selected row as the "replyMember" extra
 * with RESULT_OK, while the back button and back key finish without setting a result.
 */
package com.brarilin.glt.ui.control.reply;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.AddReplyMemberAdapter;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.network.bean.dispatch.DispatchingParticipantsDataRows;

import java.util.ArrayList;

public class AddReplyMemberActivity extends BaseActivity implements IAddReplyMemberView {
	@BindView(R.id.im_btn_back)
	ImageButton mBack;
	@BindView(R.id.btn_add_reply_member)
	Button addMember;
	@BindView(R.id.members)
	RecyclerView members;

	private AddReplyMemberPresenter presenter;
	private AddReplyMemberAdapter addReplyMemberAdapter;
	/**
	 * Replaced by the caller's extra in checkSelected and rebuilt from scratch in addMember, so it
	 * never mixes old and new picks.
	 */
	private ArrayList<DispatchingParticipantsDataRows> selectedMembers=new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_reply_member;
	}

	@Override
	protected void initView() {
		addReplyMemberAdapter = new AddReplyMemberAdapter();
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		members.setLayoutManager(manager);
		members.setAdapter(addReplyMemberAdapter);

		presenter = new AddReplyMemberPresenter(this);
		// The member list is requested for the dispatch's commandID; earlier selections are applied
		// only after it arrives, in getMemberSuccess.
		presenter.getMembers(getIntent().getStringExtra("commandID"));
		// Toggles the tapped row in place; notifyItemChanged redraws only that row, and checkAll
		// then recounts over the whole list.
		addReplyMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				DispatchingParticipantsDataRows item = addReplyMemberAdapter.getData().get(position);
				if (item != null) {
					item.isSelect = !item.isSelect;
					adapter.notifyItemChanged(position);
					checkAll();
				}

			}
		});

	}
	//初始化选中的回复人
	private void checkSelected(){
		// Rows are matched by ID, and a matched row copies the earlier pick's isSelect flag. The
		// label uses the caller's "selectedNum" (default 0) instead of counting, so two passed
		// members show 选择(2).
		Intent intent = getIntent();
		selectedMembers = (ArrayList<DispatchingParticipantsDataRows>) intent.getSerializableExtra("selectedMembers");
		int selectedNum = intent.getIntExtra("selectedNum", 0);
		addMember.setText("选择("+selectedNum+")");
		// Every adapter row is compared with every earlier pick, and a full refresh follows
		// because any row may have changed.
		if (selectedMembers.size()> 0){
			for (DispatchingParticipantsDataRows item : addReplyMemberAdapter.getData()) {
				for (DispatchingParticipantsDataRows temp : selectedMembers){
					if (item.getID().equals(temp.getID())){
						item.isSelect = temp.isSelect;
					}
				}
			}

			addReplyMemberAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Counts the selected rows in the adapter's data; with 3 of 5 rows selected the button reads
	 * 选择(3).
	 */
	private void checkAll(){
		int number = 0;
		for (DispatchingParticipantsDataRows item : addReplyMemberAdapter.getData()) {
			if (item.isSelect){
				number++;
			}
		}
		addMember.setText("选择("+number+")");
	}
	@OnClick(R.id.btn_add_reply_member)
	public void addMember() {
		// A fresh list means rows deselected since opening are dropped from the result.
		selectedMembers=new ArrayList<>();
		for (DispatchingParticipantsDataRows item : addReplyMemberAdapter.getData()) {
			if (item.isSelect){
				selectedMembers.add(item);
			}
		}

		// The launching intent is reused as the result, so the caller's commandID and
		// selectedMembers extras travel back alongside "replyMember".
		Intent intent = getIntent();
		intent.putExtra("replyMember", selectedMembers);
		setResult(RESULT_OK, intent);
		finish();
	}

	@OnClick(R.id.im_btn_back)
	public void onBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void getMemberSuccess(ArrayList<DispatchingParticipantsDataRows> members) {
		// checkSelected must run after setNewData, because it matches earlier picks against the
		// adapter's current data.
		addReplyMemberAdapter.setNewData(members);
		addReplyMemberAdapter.notifyDataSetChanged();
		checkSelected();

	}

	@Override
	public void requestFail(String message) {

	}
}
