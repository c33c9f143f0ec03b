/*
 * Stand-in for the host engine's native bridge library: the JNI side of
 * com.mathworks.jmi.NativeMatlab and com.mathworks.jmi.CmdPrintStream.
 * Each native only passes its call on to the Java stand-in engine
 * (standin.HostEngine); there is no logic here.  Built by the build with gcc
 * into target/native/libhoststandin.so and loaded by standin.HostLauncher.
 */
#include <jni.h>

static jclass engineClass;

static jclass engine(JNIEnv *env)
{
    if (engineClass == NULL) {
        jclass c = (*env)->FindClass(env, "standin/HostEngine");
        if (c == NULL)
            return NULL;
        engineClass = (jclass) (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    return engineClass;
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig)
{
    jclass c = engine(env);
    return c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
}

/* Calls the engine's static no-argument void method of that name. */
static void callVoid(JNIEnv *env, const char *name)
{
    jmethodID m = method(env, name, "()V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engineClass, m);
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_NativeMatlab_nativeMessageReceived(JNIEnv *env, jobject self, jobject msg)
{
    jmethodID m = method(env, "messageReceived", "(Ljava/lang/Object;)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engineClass, m, msg);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_jmi_NativeMatlab_nativeThreadMessage(JNIEnv *env, jobject self, jobject msg)
{
    jmethodID m = method(env, "threadMessage", "(Ljava/lang/Object;)Ljava/lang/Object;");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, engineClass, m, msg);
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_NativeMatlab_nativeThreadRequest(JNIEnv *env, jobject self)
{
    callVoid(env, "threadRequest");
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_jmi_NativeMatlab_nativeIsMatlabThread(JNIEnv *env, jclass cls)
{
    jmethodID m = method(env, "isEngineThread", "()Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, engineClass, m);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_jmi_NativeMatlab_getHistoryDate(JNIEnv *env, jclass cls)
{
    jmethodID m = method(env, "historyDate", "()Ljava/lang/String;");
    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, engineClass, m);
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_NativeMatlab_restoreMatlabWindows(JNIEnv *env, jclass cls)
{
    callVoid(env, "restoreWindows");
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_NativeMatlab_disableMatlabWindows(JNIEnv *env, jclass cls)
{
    callVoid(env, "disableWindows");
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_NativeMatlab_nativeDisplayAboutBox(JNIEnv *env, jclass cls, jint type)
{
    jmethodID m = method(env, "displayAboutBox", "(I)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engineClass, m, type);
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_CmdPrintStream_nativeFlushPrintStream(JNIEnv *env, jclass cls)
{
    callVoid(env, "flushPrintStream");
}

JNIEXPORT void JNICALL
Java_com_mathworks_jmi_NativeMatlab_sendEventToMatlab(JNIEnv *env, jclass cls, jint index, jint eventId)
{
    jmethodID m = method(env, "sendEvent", "(II)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engineClass, m, index, eventId);
}
