/*
 * Presenter that turns view requests into asynchronous Retrofit calls on a model it builds itself,
 * then reports each outcome back to the view: uploading an attachment, replying to and verifying
 * an event, loading comments, and downloading a file. Each response handler checks for a null
 * body, then for code "200" plus a success condition specific to that endpoint; otherwise it
 * passes the server's error message, or a generic retry text, to view.fail. A download writes its
 * body to disk on a separate thread and reports the absolute path once the written bytes reach the
 * total. The view field is shared with destroy, which clears it, so every callback checks it for
 * null and results arriving after destroy are dropped.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.presenter;

import android.text.TextUtils;

import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskVerifyEventContract;
import com.brarilin.glt.ui.patrol.forestCampTask.model.ForestCampTaskVerifyEventModel;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.toast.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForestCampTaskVerifyEventPresenter implements ForestCampTaskVerifyEventContract.Presenter {

    /**
     * Set to null by destroy while network calls may still be in flight, which is why every use
     * below is guarded.
     */
    private ForestCampTaskVerifyEventContract.View view;
    private ForestCampTaskVerifyEventContract.Model model;
    /**
     * Holds only the most recently started download thread, so stopDownloadFile can interrupt that
     * one alone.
     */
    private Thread downloadThread;
    /**
     * Points at the target file of the latest download; each download call overwrites it.
     */
    private File file;

    public ForestCampTaskVerifyEventPresenter(ForestCampTaskVerifyEventContract.View view) {
        this.view = view;
        this.model = new ForestCampTaskVerifyEventModel();
    }

    @Override
    public void uploadFile(HashMap<String, String> param, AttachmentEntity attachment) {
        model.uploadFile(param, attachment).enqueue(new Callback<UploadFileBean>() {
            @Override
            public void onResponse(Call<UploadFileBean> call, Response<UploadFileBean> response) {
                try {
                    LogUtils.v("gogogo upload file result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    // TextUtils.equals returns false when the code is null and the other side is
                    // not, so a missing code takes the else branch and fails.
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        List<UploadFileBean.UploadFileData> data = response.body().getData();
                        // Only the first entry decides the result: with two entries where the
                        // first has IsSuccess false, the upload is reported as failed even if the
                        // second succeeded.
                        if (data == null || data.isEmpty() || data.get(0) == null || !data.get(0).IsSuccess) {
                            if (view != null) {
                                view.fail(!TextUtils.isEmpty(response.body().getErrorMsg()) ? response.body().getErrorMsg() : "请求失败，请重试");
                            }
                            return;
                        }
                        if (view != null) {
                            // The attachment's type and duration are handed back so the view can
                            // match the upload result to what it sent; a null attachment throws
                            // here, and the exception is caught below without any view callback.
                            view.uploadFileSuccess(data.get(0), attachment.attachmentType, attachment.during);
                        }
                    } else {
                        if (view != null) {
                            view.fail(!TextUtils.isEmpty(response.body().getErrorMsg()) ? response.body().getErrorMsg() : "请求失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the response, including one from a view
                    // method, is only printed, and the view is never told.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<UploadFileBean> call, Throwable t) {
                // Retrofit calls onFailure for transport errors and for bodies it cannot convert,
                // so both end in the same generic message.
                t.printStackTrace();
                LogUtils.v("gogogo on failure = " + t.getMessage());
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void replyEvent(HashMap<String, String> param) {
        model.replyEvent(param).enqueue(new Callback<VerifyEventBean>() {
            @Override
            public void onResponse(Call<VerifyEventBean> call, Response<VerifyEventBean> response) {
                try {
                    LogUtils.v("gogogo reply event result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        VerifyEventBean.VerifyEventData data = response.body().getData();
                        // A "200" reply still fails when data is missing or IsSuccess is false; in
                        // that case the server's error message is preferred if it has one.
                        if (data != null && data.IsSuccess) {
                            if (view != null) {
                                view.replyEventSuccess();
                            }
                            return;
                        }
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<VerifyEventBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void verifyEvent(HashMap<String, String> param) {
        // Same checks as replyEvent; only the success callback on the view differs.
        model.verifyEvent(param).enqueue(new Callback<VerifyEventBean>() {
            @Override
            public void onResponse(Call<VerifyEventBean> call, Response<VerifyEventBean> response) {
                try {
                    LogUtils.v("gogogo verify event result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        VerifyEventBean.VerifyEventData data = response.body().getData();
                        if (data != null && data.IsSuccess) {
                            if (view != null) {
                                view.verifyEventSuccess();
                            }
                            return;
                        }
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<VerifyEventBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void getComment(HashMap<String, String> param) {
        model.getComment(param).enqueue(new Callback<VerifyEventCommentBean>() {
            @Override
            public void onResponse(Call<VerifyEventCommentBean> call, Response<VerifyEventCommentBean> response) {
                try {
                    LogUtils.v("gogogo get comment result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        VerifyEventCommentBean.VerifyEventCommentData data = response.body().getData();
                        // Success needs only a non-null Rows list, so an empty page counts: Rows
                        // empty with TotalNum 0 yields getCommentSuccess(empty list, 0).
                        if (data != null && data.Rows != null) {
                            if (view != null) {
                                view.getCommentSuccess(data.Rows, data.TotalNum);
                            }
                            return;
                        }
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<VerifyEventCommentBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void download(int type, String url, String name) {
        model.downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // No code field is checked here; Retrofit gives a null body for non-2xx
                    // responses, so those fall to the else branch.
                    if (response.body() != null) {
                        LogUtils.v("gogogo download file result = " + response.message() + "  length  " + response.body().contentLength() + "  type " + response.body().contentType());
                        // OkHttp reports -1 when the length is unknown, so a response without a
                        // known size is treated as a failed download just like an empty one.
                        if (response.body().contentLength() > 0) {
                            ToastUtils.show("正在下载附件");
                        } else {
                            //当发现下载的文件大小为0时说明下载文件出现异常
                            if (view != null) {
                                view.fail("附件下载失败，请检查附件地址是否正确");
                            }
                            return;
                        }
                        // The target file is created on the callback thread before the worker
                        // starts, and the worker captures it through a final local.
                        final File downloadFile = AttachmentHelper.createFile(name);
                        file = downloadFile;
                        // The disk write runs on a new thread so copying the body does not block
                        // the thread that delivered the response.
                        downloadThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                AttachmentHelper.writeFile2Disk(response, downloadFile, new ForestCampTaskVerifyEventContract.FileDownloadCallBack() {
                                    @Override
                                    public void onLoading(long fileSizeDownloaded, long fileSize) {
                                        // Each progress report at or past the total triggers
                                        // success: with fileSize 1000, reports of 400 then 1000
                                        // give one downloadSuccess, on the second report.
                                        if (fileSizeDownloaded >= fileSize) {
                                            // The path reported is the file this thread wrote,
                                            // even if a newer download call has replaced the
                                            // shared file field.
                                            if (downloadFile != null) {
                                                if (view != null) {
                                                    // The caller's type is passed back unchanged so the
                                                    // view can tell which download finished; this runs
                                                    // on whatever thread writeFile2Disk reports from.
                                                    view.downloadSuccess(type, downloadFile.getAbsolutePath());
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        };
                        // Overwriting the field leaves any earlier download thread running but no
                        // longer reachable by stopDownloadFile.
                        downloadThread.start();
                    } else {
                        if (view != null) {
                            view.fail("请求失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    private void stopDownloadFile() {
        // interrupt() only sets the thread's interrupt status; the write ends early only if the
        // code running on that thread reacts to it.
        if (downloadThread != null && !downloadThread.isInterrupted()) {
            downloadThread.interrupt();
        }
    }

    @Override
    public void destroy() {
        // Stopping the download comes before clearing the view; the enqueued network calls are not
        // cancelled, so their callbacks still run and rely on the null view check.
        stopDownloadFile();
        view = null;
    }
}
