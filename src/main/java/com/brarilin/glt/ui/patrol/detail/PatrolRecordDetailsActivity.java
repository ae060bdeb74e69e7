/*
 * Shows one patrol record in full. start() packs the tapped list item into the intent, and
 * onCreate builds a scrolling single TextView in code with no layout file. It then fetches the
 * record's details by ID and replaces the loading text with either the formatted fields or an
 * error message.
 */
package com.brarilin.glt.ui.patrol.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 巡护记录详情: the record tapped in the list, as the server reports it (getrecorddetails).
 */
public class PatrolRecordDetailsActivity extends AppCompatActivity {

    /**
     * Key shared by start() and onCreate(); both must use it for the record to arrive.
     */
    private static final String EXTRA_RECORD = "EXTRA_RECORD";

    private TextView mDetails;

    public static void start(Context context, RecordlistBean.Data record) {
        Intent intent = new Intent(context, PatrolRecordDetailsActivity.class);
        // The record travels as a Serializable extra, which onCreate casts back to
        // RecordlistBean.Data.
        intent.putExtra(EXTRA_RECORD, record);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("巡护记录详情");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // 16 dp in pixels, e.g. 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mDetails = new TextView(this);
        mDetails.setPadding(padding, padding, padding, padding);
        mDetails.setLineSpacing(0, 1.5f);
        mDetails.setText("加载中...");
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mDetails);
        setContentView(scrollView);

        // The details request needs only the record's ID; no other field of the list item is read
        // here.
        RecordlistBean.Data record = (RecordlistBean.Data) getIntent().getSerializableExtra(EXTRA_RECORD);
        HttpService.getInstance().getrecorddetails(record.getID()).enqueue(new Callback<RecorddetailsBean>() {
            @Override
            public void onResponse(Call<RecorddetailsBean> call, Response<RecorddetailsBean> response) {
                RecorddetailsBean bean = response.body();
                // Details are shown only when the body exists, the code is "200" and data is
                // present; any other reply goes to the message branch.
                if (bean != null && TextUtils.equals(bean.getCode(), "200") && bean.getData() != null) {
                    showDetails(bean.getData());
                } else {
                    // Prefers the server's errorMsg and uses "数据为空" for a missing body or an empty
                    // message.
                    mDetails.setText(bean == null || TextUtils.isEmpty(bean.getErrorMsg()) ? "数据为空" : bean.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<RecorddetailsBean> call, Throwable t) {
                // A failed call shows a fixed retry prompt rather than the exception text.
                mDetails.setText("请求失败，请重试");
            }
        });
    }

    /**
     * Writes one labelled line per field. The last line has no trailing newline, so the invalid
     * marker starts its own line when it is added. A getter that returns a null object shows as
     * the text null.
     */
    private void showDetails(RecorddetailsBean.Data data) {
        StringBuilder sb = new StringBuilder();
        sb.append("巡护人员：").append(data.getUserName()).append('\n');
        sb.append("开始时间：").append(data.getStartTime()).append('\n');
        sb.append("结束时间：").append(data.getEndTime()).append('\n');
        sb.append("巡护时长：").append(data.getDifTime()).append('\n');
        sb.append("巡护里程：").append(data.getLength()).append('\n');
        sb.append("上报事件：").append(data.getEventCount()).append("个\n");
        sb.append("巡护区域：").append(data.getAreaFullName()).append('\n');
        sb.append("巡护位置：").append(data.getPosition()).append('\n');
        sb.append("天气：").append(data.getWeather()).append('\n');
        sb.append("巡护情况：").append(data.getRecordSituation()).append('\n');
        sb.append("处理结果：").append(data.getDealResult());
        if (data.getIsValid() == RecorddetailsBean.Data.INVALID) {
            sb.append("\n（无效记录）");
        }
        mDetails.setText(sb);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
