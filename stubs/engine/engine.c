/*
 * Stand-in for the engine (libBuild.so), the native game that this Java side drives.
 * Not the engine: every native method of GAMELib and GVoiceSDK's CInit / CGVCallback only logs one
 * line with its name and arguments (strings and byte arrays as text, sizes, objects as set or null)
 * to the file named by ENGINE_LOG, or to stdout when that is unset, and returns 0.
 * OnRender waits about one frame time, as the engine's buffer swap would, and logs the first frame
 * and then every 60th, counted from the last OnInitialize. It never calls back into Java.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <pthread.h>

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static long s_frames = 0;

static void elog(const char *fmt, ...)
{
    const char *path = getenv("ENGINE_LOG");
    pthread_mutex_lock(&s_lock);
    FILE *f = path && *path ? fopen(path, "a") : stdout;
    if (f)
    {
        va_list ap;
        va_start(ap, fmt);
        vfprintf(f, fmt, ap);
        va_end(ap);
        fputc('\n', f);
        if (f == stdout)
            fflush(f);
        else
            fclose(f);
    }
    pthread_mutex_unlock(&s_lock);
}

static const char *str(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void unstr(JNIEnv *env, jstring s, const char *c)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

static char *bytes(JNIEnv *env, jbyteArray a, jsize *n)
{
    if (!a)
        return NULL;
    *n = (*env)->GetArrayLength(env, a);
    char *b = malloc(*n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)b);
    b[*n] = 0;
    return b;
}

static void frame(void)
{
    struct timespec t = { 0, 16666667 };
    nanosleep(&t, NULL);
    long n = __sync_fetch_and_add(&s_frames, 1);
    if (n % 60 == 0)
        elog("OnRender(frame %ld)", n + 1);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnInitialize(JNIEnv *env, jclass cls, jobject activity, jstring activityClassName, jfloat width, jfloat height, jobject surface)
{
    const char *s_activityClassName = str(env, activityClassName);
    elog("OnInitialize(%s, '%s', %g, %g, %s)", activity ? "set" : "null", s_activityClassName ? s_activityClassName : "null", (double)width, (double)height, surface ? "set" : "null");
    unstr(env, activityClassName, s_activityClassName);
    s_frames = 0;
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnResume(JNIEnv *env, jclass cls)
{
    elog("OnResume()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnPause(JNIEnv *env, jclass cls)
{
    elog("OnPause()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnRender(JNIEnv *env, jclass cls)
{
    frame();
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnBackPress(JNIEnv *env, jclass cls)
{
    elog("OnBackPress()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnQuit(JNIEnv *env, jclass cls)
{
    elog("OnQuit()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnTouch(JNIEnv *env, jclass cls, jint action, jint touchid, jfloat x, jfloat y)
{
    elog("OnTouch(%d, %d, %g, %g)", action, touchid, (double)x, (double)y);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnResize(JNIEnv *env, jclass cls, jint width, jint height, jobject surface)
{
    elog("OnResize(%d, %d, %s)", width, height, surface ? "set" : "null");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateGryoscopeData(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z, jdouble timestamp)
{
    elog("OnUpdateGryoscopeData(%g, %g, %g, %g)", (double)x, (double)y, (double)z, (double)timestamp);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateAccelerometerData(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    elog("OnUpdateAccelerometerData(%g, %g, %g)", (double)x, (double)y, (double)z);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateGravityData(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    elog("OnUpdateGravityData(%g, %g, %g)", (double)x, (double)y, (double)z);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateRecordRecognizeResult(JNIEnv *env, jclass cls, jstring result)
{
    const char *s_result = str(env, result);
    elog("OnUpdateRecordRecognizeResult('%s')", s_result ? s_result : "null");
    unstr(env, result, s_result);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnRecognizeError(JNIEnv *env, jclass cls, jint nErrorID)
{
    elog("OnRecognizeError(%d)", nErrorID);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateRecordAmplitude(JNIEnv *env, jclass cls, jint amplitude)
{
    elog("OnUpdateRecordAmplitude(%d)", amplitude);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateCameraTrack(JNIEnv *env, jclass cls)
{
    elog("OnUpdateCameraTrack()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateRecordData(JNIEnv *env, jclass cls, jbyteArray buf, jint length)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("OnUpdateRecordData('%.*s'(%d), %d)", (int)n_buf, b_buf ? b_buf : "", (int)n_buf, length);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnUpdateLocateData(JNIEnv *env, jclass cls, jdouble fLatitude, jdouble fLongitude)
{
    elog("OnUpdateLocateData(%g, %g)", (double)fLatitude, (double)fLongitude);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnTextInput(JNIEnv *env, jclass cls, jint action, jint encode, jbyteArray utf8)
{
    jsize n_utf8 = 0; char *b_utf8 = bytes(env, utf8, &n_utf8);
    elog("OnTextInput(%d, %d, '%.*s'(%d))", action, encode, (int)n_utf8, b_utf8 ? b_utf8 : "", (int)n_utf8);
    free(b_utf8);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnLoadNativeCrashHandler(JNIEnv *env, jclass cls)
{
    elog("OnLoadNativeCrashHandler()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetObbPath(JNIEnv *env, jclass cls, jstring ObbPath)
{
    const char *s_ObbPath = str(env, ObbPath);
    elog("SetObbPath('%s')", s_ObbPath ? s_ObbPath : "null");
    unstr(env, ObbPath, s_ObbPath);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnVolumeChange(JNIEnv *env, jclass cls, jint volScale)
{
    elog("OnVolumeChange(%d)", volScale);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnVolumeMute(JNIEnv *env, jclass cls)
{
    elog("OnVolumeMute()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnCameraData(JNIEnv *env, jclass cls, jbyteArray data, jint format, jint width)
{
    jsize n_data = 0; char *b_data = bytes(env, data, &n_data);
    elog("OnCameraData('%.*s'(%d), %d, %d)", (int)n_data, b_data ? b_data : "", (int)n_data, format, width);
    free(b_data);
}

JNIEXPORT jint JNICALL Java_com_dalrovel_mobileClient_GAMELib_SendMessage(JNIEnv *env, jclass cls, jint msgid, jint intParam, jint posParam)
{
    elog("SendMessage(%d, %d, %d)", msgid, intParam, posParam);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalrovel_mobileClient_GAMELib_SendMessageT(JNIEnv *env, jclass cls, jint msgid, jint intParam, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SendMessageT(%d, %d, '%.*s'(%d))", msgid, intParam, (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalrovel_mobileClient_GAMELib_SendMessageF(JNIEnv *env, jclass cls, jint msgid, jfloat intParam, jfloat posParam)
{
    elog("SendMessageF(%d, %g, %g)", msgid, (double)intParam, (double)posParam);
    return 0;
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnLogOut(JNIEnv *env, jclass cls)
{
    elog("OnLogOut()");
}

JNIEXPORT jint JNICALL Java_com_dalrovel_mobileClient_GAMELib_GetRequest(JNIEnv *env, jclass cls)
{
    elog("GetRequest()");
    return 0;
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetCameraTrackDir(JNIEnv *env, jclass cls, jint nCameratrackState)
{
    elog("SetCameraTrackDir(%d)", nCameratrackState);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_XLoginNotifyPause(JNIEnv *env, jclass cls)
{
    elog("XLoginNotifyPause()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_XLoginNotifyResume(JNIEnv *env, jclass cls)
{
    elog("XLoginNotifyResume()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_ResetCameraTrack(JNIEnv *env, jclass cls)
{
    elog("ResetCameraTrack()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnTakeScreenShotFullFileName(JNIEnv *env, jclass cls, jstring path)
{
    const char *s_path = str(env, path);
    elog("OnTakeScreenShotFullFileName('%s')", s_path ? s_path : "null");
    unstr(env, path, s_path);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnSetVersion(JNIEnv *env, jclass cls, jbyteArray buf, jint clientversion)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("OnSetVersion('%.*s'(%d), %d)", (int)n_buf, b_buf ? b_buf : "", (int)n_buf, clientversion);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnSetAssetPath(JNIEnv *env, jclass cls, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("OnSetAssetPath('%.*s'(%d))", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnGetPurchase(JNIEnv *env, jclass cls, jbyteArray receiptBuf, jbyteArray signatureBuf)
{
    jsize n_receiptBuf = 0; char *b_receiptBuf = bytes(env, receiptBuf, &n_receiptBuf);
    jsize n_signatureBuf = 0; char *b_signatureBuf = bytes(env, signatureBuf, &n_signatureBuf);
    elog("OnGetPurchase('%.*s'(%d), '%.*s'(%d))", (int)n_receiptBuf, b_receiptBuf ? b_receiptBuf : "", (int)n_receiptBuf, (int)n_signatureBuf, b_signatureBuf ? b_signatureBuf : "", (int)n_signatureBuf);
    free(b_receiptBuf);
    free(b_signatureBuf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_CGetFBLogined(JNIEnv *env, jclass cls)
{
    elog("CGetFBLogined()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_CGetFBInviteData(JNIEnv *env, jclass cls, jstring data)
{
    const char *s_data = str(env, data);
    elog("CGetFBInviteData('%s')", s_data ? s_data : "null");
    unstr(env, data, s_data);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_CGetFBLogout(JNIEnv *env, jclass cls)
{
    elog("CGetFBLogout()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_CGetLoginData(JNIEnv *env, jclass cls, jstring pId, jstring pToken)
{
    const char *s_pId = str(env, pId);
    const char *s_pToken = str(env, pToken);
    elog("CGetLoginData('%s', '%s')", s_pId ? s_pId : "null", s_pToken ? s_pToken : "null");
    unstr(env, pId, s_pId);
    unstr(env, pToken, s_pToken);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnGetIAPList(JNIEnv *env, jclass cls, jstring buf)
{
    const char *s_buf = str(env, buf);
    elog("OnGetIAPList('%s')", s_buf ? s_buf : "null");
    unstr(env, buf, s_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnGooglePurchaseFail(JNIEnv *env, jclass cls, jstring sGoodsId)
{
    const char *s_sGoodsId = str(env, sGoodsId);
    elog("OnGooglePurchaseFail('%s')", s_sGoodsId ? s_sGoodsId : "null");
    unstr(env, sGoodsId, s_sGoodsId);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_OnConsumeDone(JNIEnv *env, jclass cls, jbyteArray receiptBuf)
{
    jsize n_receiptBuf = 0; char *b_receiptBuf = bytes(env, receiptBuf, &n_receiptBuf);
    elog("OnConsumeDone('%.*s'(%d))", (int)n_receiptBuf, b_receiptBuf ? b_receiptBuf : "", (int)n_receiptBuf);
    free(b_receiptBuf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetZdLoginData(JNIEnv *env, jclass cls, jstring szUserId, jstring szLoginPiaform, jstring szLoginChannel, jstring szLangage, jstring szServerZone, jstring szDeviceID)
{
    const char *s_szUserId = str(env, szUserId);
    const char *s_szLoginPiaform = str(env, szLoginPiaform);
    const char *s_szLoginChannel = str(env, szLoginChannel);
    const char *s_szLangage = str(env, szLangage);
    const char *s_szServerZone = str(env, szServerZone);
    const char *s_szDeviceID = str(env, szDeviceID);
    elog("SetZdLoginData('%s', '%s', '%s', '%s', '%s', '%s')", s_szUserId ? s_szUserId : "null", s_szLoginPiaform ? s_szLoginPiaform : "null", s_szLoginChannel ? s_szLoginChannel : "null", s_szLangage ? s_szLangage : "null", s_szServerZone ? s_szServerZone : "null", s_szDeviceID ? s_szDeviceID : "null");
    unstr(env, szUserId, s_szUserId);
    unstr(env, szLoginPiaform, s_szLoginPiaform);
    unstr(env, szLoginChannel, s_szLoginChannel);
    unstr(env, szLangage, s_szLangage);
    unstr(env, szServerZone, s_szServerZone);
    unstr(env, szDeviceID, s_szDeviceID);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetUserDataPath(JNIEnv *env, jclass cls, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SetUserDataPath('%.*s'(%d))", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetResourcePath(JNIEnv *env, jclass cls, jboolean bEncrypted, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SetResourcePath(%s, '%.*s'(%d))", bEncrypted ? "true" : "false", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetPackageName(JNIEnv *env, jclass cls, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SetPackageName('%.*s'(%d))", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetNoGryoSensor(JNIEnv *env, jclass cls, jboolean noGryo)
{
    elog("SetNoGryoSensor(%s)", noGryo ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetRedirectUrl(JNIEnv *env, jclass cls, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SetRedirectUrl('%.*s'(%d))", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetRedirectFile(JNIEnv *env, jclass cls, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SetRedirectFile('%.*s'(%d))", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetPlayMovieResult(JNIEnv *env, jclass cls, jint result)
{
    elog("SetPlayMovieResult(%d)", result);
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetNativeAssetManager(JNIEnv *env, jclass cls, jobject assets)
{
    elog("SetNativeAssetManager(%s)", assets ? "set" : "null");
}

JNIEXPORT void JNICALL Java_com_dalrovel_mobileClient_GAMELib_SetPatchPath(JNIEnv *env, jclass cls, jbyteArray buf)
{
    jsize n_buf = 0; char *b_buf = bytes(env, buf, &n_buf);
    elog("SetPatchPath('%.*s'(%d))", (int)n_buf, b_buf ? b_buf : "", (int)n_buf);
    free(b_buf);
}

JNIEXPORT void JNICALL Java_com_dalrovel_sdk_ibridge_GVoiceSDK_CInit(JNIEnv *env, jclass cls)
{
    elog("CInit()");
}

JNIEXPORT void JNICALL Java_com_dalrovel_sdk_ibridge_GVoiceSDK_CGVCallback(JNIEnv *env, jclass cls, jstring event, jint errorCode, jstring msg)
{
    const char *s_event = str(env, event);
    const char *s_msg = str(env, msg);
    elog("CGVCallback('%s', %d, '%s')", s_event ? s_event : "null", errorCode, s_msg ? s_msg : "null");
    unstr(env, event, s_event);
    unstr(env, msg, s_msg);
}
