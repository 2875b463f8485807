// Stand-in for Google Play services' RecaptchaClient; its Tasks complete on the main looper.
// init needs a site key and gives a handle; execute needs an open handle and gives a token made
// of the site key and the action's name; close closes the handle, and an execute still pending on
// it is cancelled. A missing key or handle fails with ApiException DEVELOPER_ERROR.
package com.google.android.gms.recaptcha;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class RecaptchaClient {
    private static ApiException developerError(String message) {
        return new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, message));
    }

    public Task<RecaptchaHandle> init(final String siteKey) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            if (siteKey == null || siteKey.isEmpty()) {
                throw developerError("missing site key");
            }
            return new RecaptchaHandle(siteKey);
        });
    }

    public Task<RecaptchaResultData> execute(final RecaptchaHandle handle, final RecaptchaAction action) {
        if (handle == null || handle.m_Close.getToken().isCancellationRequested()) {
            return Tasks.forException(developerError("no open handle"));
        }
        final TaskCompletionSource<RecaptchaResultData> result = new TaskCompletionSource<>(handle.m_Close.getToken());
        new Handler(Looper.getMainLooper()).post(() -> {
            // a close in between cancels the task (the token tells it on the main looper too)
            if (!handle.m_Close.getToken().isCancellationRequested()) {
                result.setResult(new RecaptchaResultData(handle.m_kSiteKey + ":" + action.m_Type.m_kName));
            }
        });
        return result.getTask();
    }

    public Task<Boolean> close(final RecaptchaHandle handle) {
        if (handle == null) {
            return Tasks.forException(developerError("no handle"));
        }
        handle.m_Close.cancel();
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> true);
    }
}
