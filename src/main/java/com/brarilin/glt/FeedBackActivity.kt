/*
 * Loads every stored log record off the main thread, then reports the records one by one as
 * feedback on a single-thread executor, and afterwards shows a toast, deletes all records and
 * closes the screen. Each record's callback posts either a progress percentage or an error text to
 * a main-looper handler, which writes it into one of two text views. The volatile working flag is
 * set on the executor thread once the loop starts, and the back key and back view read it to
 * decide whether to ask before finishing.
 */
package com.brarilin.glt

import android.app.AlertDialog
import android.app.Dialog
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.brarilin.glt.base.BaseActivity
import com.brarilin.glt.base.BaseApplication
import com.brarilin.glt.db.DBHelper
import com.brarilin.glt.db.entity.LogData
import com.brarilin.glt.util.MLog
import com.brarilin.glt.util.NetUtils
import com.brarilin.glt.util.toast.ToastUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FeedBackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    /**
     * Record count set in onPostExecute and used as the denominator of the progress percentage;
     * the report loop only runs when it is above zero.
     */
    internal var dbSize = 0
    private var progressBar: ProgressBar? = null
    private var tvMessage: TextView? = null
    private var tvContent: TextView? = null
    /**
     * The whole report loop is submitted as one task, so records are handled in list order off the
     * main thread.
     */
    private val thread: ExecutorService = Executors.newSingleThreadExecutor()
    private var dialog: Dialog? = null
    /**
     * Written on the executor thread and read on the main thread in exit and onKeyDown, hence
     * volatile.
     */
    @Volatile
    private var working = false
    override fun initView() {
        tvMessage = findViewById(R.id.tv_progress)
        progressBar = findViewById(R.id.progressBar)
        tvContent = findViewById(R.id.content)
        findViewById<View>(R.id.back_tv).setOnClickListener { exit() }
        // Without network reporting never starts, working stays false, and leaving the screen just
        // finishes it.
        if (NetUtils.canNetworking(this)) {
            work()
        }
    }

    /**
     * Only asks for confirmation while reporting. When idle, this closes the screen. The dialog is
     * built once and reused, and isShowing prevents stacking it.
     */
    private fun exit() {
        if (working) {
            if (dialog == null) {
                dialog = AlertDialog.Builder(this)
                        .setMessage("退出将会中断上报，是否要继续退出？")
                        .setPositiveButton("强制退出") { dialog, which -> finish() }.setNegativeButton("继续上报", null).create()
            }
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is intercepted only while reporting; when idle the default handling applies.
        return if (keyCode == KeyEvent.KEYCODE_BACK && working) {
            exit()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued progress and error messages so none reach the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    private fun work() {
        object : AsyncTask<Void, Void, List<LogData>>() {
            override fun doInBackground(vararg params: Void): List<LogData> {
                // Runs on the AsyncTask background thread; onPostExecute below receives the list
                // on the main thread.
                return DBHelper.getInstance().logDao.allLog
            }

            override fun onPostExecute(result: List<LogData>?) {
                super.onPostExecute(result)
                // A null result counts as empty, so no records leads to the "no records" toast and
                // finish.
                dbSize = if (result != null) result.size else 0
                if (dbSize > 0) {
                    thread.execute {
                        // Closing the screen between loading and this task skips the whole report.
                        if (isFinishing) return@execute
                        working = true
                        var index = 0
                        result?.let {
                            it.forEach { logData ->
                                val finalIndex = index
                                MLog.syncReport(MLog.LogType.TYPE_FEEDBACK, logData.toString(),
                                        object : LogReportCallback {
                                            override fun complete() {
                                                // Once the activity is finishing, progress is no
                                                // longer posted.
                                                if (isFinishing) return
                                                val msg = handler.obtainMessage()
                                                msg.what = WHAT_PROGRESS
                                                // 上报进度百分比
                                                msg.obj = ((finalIndex + 1) * 1.0f / (dbSize * 1.0f) * 100).toInt().toString()
                                                msg.sendToTarget()
                                            }

                                            override fun error(error: String?) {
                                                if (isFinishing) return
                                                val msg1 = handler.obtainMessage()
                                                msg1.what = WHAT_ERROR
                                                // The handler only displays String objects, so a
                                                // null error text is not shown.
                                                msg1.obj = error
                                                msg1.sendToTarget()
                                            }
                                        })
                                index++
                            }
                        }
                        // Nothing in the loop checks for errors, so this point is reached and
                        // deleteAll clears every stored log even after error callbacks.
                        ToastUtils.show("上报完成，请联系技术人员查看问题")
                        DBHelper.getInstance().logDao.deleteAll()
                        finish()
                    }
                } else {
                    ToastUtils.show("无记录")
                    finish()
                }
            }
        }.execute()
    }

    /**
     * Bound to the main looper so view updates happen on the UI thread whatever thread the report
     * callbacks use.
     */
    internal val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.apply {
                if (what == WHAT_PROGRESS) {
                    if (msg.obj is String) {
                        // The percentage string gets a "%" suffix before being formatted into the
                        // progress resource text.
                        tvMessage?.apply { text = BaseApplication.getApplication().resources.getString(R.string.analysis_progress, msg.obj as String + "%") }
                    }
                } else if (what == WHAT_ERROR) {
                    if (msg.obj is String) {
                        // Each error replaces the previous text, so only the latest error stays
                        // visible.
                        tvContent?.text ="错误信息:" + msg.obj as String
                    }
                }
            }

        }
    }

    companion object {
        /**
         * Message what codes that tell progress updates from error texts.
         */
        private const val WHAT_PROGRESS = 1
        private const val WHAT_ERROR = 0
    }
}
