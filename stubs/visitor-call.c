/* Stand-in for the maker's SDK libvisitor-call and its door station, which can't be had here: a loopback
   device raising the VisitorCallLib object's EVENT_* methods. SendCommand ids: 1 unlock door, 2 monitor. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_zenbetra_visitorcall_VisitorCallLib_##name
#define STR "Ljava/lang/String;"

static int showLog;
static int callMode;
static char server[300];

static jint raise(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
	va_list args;
	jint result = 0;
	jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
	va_start(args, sig);
	if (sig[strlen(sig) - 1] == 'I')
		result = (*env)->CallIntMethodV(env, self, id, args);
	else
		(*env)->CallVoidMethodV(env, self, id, args);
	va_end(args);
	if (showLog)
		fprintf(stderr, "visitor-call: %s -> %d\n", name, result);
	return result;
}

static jstring format(JNIEnv *env, const char *pattern, ...)
{
	char text[8192];
	va_list args;
	va_start(args, pattern);
	vsnprintf(text, sizeof text, pattern, args);
	va_end(args);
	return (*env)->NewStringUTF(env, text);
}

static jint setHandle(JNIEnv *env, jobject self, jint handle)
{
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "ndkHandle", "I"), handle);
	return 0;
}

FN(jint, Initialize)(JNIEnv *env, jobject self) { return setHandle(env, self, 1); }
FN(jint, Finalize)(JNIEnv *env, jobject self) { return setHandle(env, self, -1); }
FN(jint, ShowLog)(JNIEnv *env, jobject self, jint show) { showLog = show; return 0; }

FN(jint, SetInternalServerInfo)(JNIEnv *env, jobject self, jstring ipaddr, jint port)
{
	const char *ip = (*env)->GetStringUTFChars(env, ipaddr, NULL);
	snprintf(server, sizeof server, "%s:%d", ip, port);
	(*env)->ReleaseStringUTFChars(env, ipaddr, ip);
	return 0;
}

FN(jstring, Registration)(JNIEnv *env, jobject self, jint h, jint timeout, jstring xml, jint nt, jint autoregkey)
{
	const char *body = (*env)->GetStringUTFChars(env, xml, NULL);
	jstring reply = format(env, "<registration server=\"%s\" nt=\"%d\">%s</registration>", server, nt, body);
	(*env)->ReleaseStringUTFChars(env, xml, body);
	return reply;
}

FN(jint, SetSecurityOffice)(JNIEnv *env, jobject self, jint h, jint od, jstring oksign) { return 0; }

FN(jint, SendRegistrationKey)(JNIEnv *env, jobject self, jint h, jint od, jstring okkey)
{
	return raise(env, self, "EVENT_RequestShowAuthorityKey", "(I" STR ")I", h, okkey);
}

FN(jint, Open)(JNIEnv *env, jobject self, jint h, jint callmode, jstring locationid)
{
	callMode = callmode;
	return raise(env, self, "EVENT_StartCalling", "(I" STR ")I", h, format(env, "%d", callmode));
}

FN(jint, OpenEx)(JNIEnv *env, jobject self, jint h, jint callmode, jstring locationid, jstring exddns)
{
	return Java_com_zenbetra_visitorcall_VisitorCallLib_Open(env, self, h, callmode, locationid);
}

FN(jint, SendCommand)(JNIEnv *env, jobject self, jint h, jint cmdid, jstring arg)
{
	if (cmdid == 1 || cmdid == 2)
		return raise(env, self, cmdid == 1 ? "EVENT_UnlockDoor" : "EVENT_RequestMonitor", "(I" STR STR ")I", h, format(env, "%d", callMode), arg);
	raise(env, self, "EVENT_OtherEvent", "(II" STR "I)V", h, cmdid, arg, (*env)->GetStringUTFLength(env, arg));
	return 0;
}

FN(jint, SendMedia)(JNIEnv *env, jobject self, jint h, jint mid, jbyteArray buf, jint size, jint castflag)
{
	return raise(env, self, "EVENT_AudioData", "(I[BI)V", h, buf, size);
}

FN(jint, Close)(JNIEnv *env, jobject self, jint h) { return raise(env, self, "EVENT_ClosedSession", "(II)V", h, 0); }

FN(jint, GetRegisteredUserList)(JNIEnv *env, jobject self, jint h, jint startid)
{
	return raise(env, self, "EVENT_RegisteredUserList", "(I" STR ")V", h, format(env, "<users start=\"%d\"/>", startid));
}

FN(jint, DelRegisteredUserList)(JNIEnv *env, jobject self, jint h, jint key, jstring uids)
{
	const char *list = (*env)->GetStringUTFChars(env, uids, NULL);
	jstring xml = format(env, "<deleted uids=\"%s\"/>", list);
	(*env)->ReleaseStringUTFChars(env, uids, list);
	return raise(env, self, "EVENT_DelRegisteredUserList", "(II" STR ")V", h, key, xml);
}

FN(jint, SetUserAuthority)(JNIEnv *env, jobject self, jint h, jint key, jstring pwd, jint from, jint to, jint cast, jint level)
{
	return raise(env, self, "EVENT_SetUserAuthority", "(II" STR ")V", h, key,
			format(env, "<authority from=\"%d\" to=\"%d\" cast=\"%d\" level=\"%d\"/>", from, to, cast, level));
}

FN(jint, testOpen)(JNIEnv *env, jobject self, jstring cachepath)
{
	char data[4096];
	const char *path = (*env)->GetStringUTFChars(env, cachepath, NULL);
	FILE *file = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, cachepath, path);
	if (file == NULL)
		return -1;
	jint count = fread(data, 1, sizeof data, file);
	fclose(file);
	jbyteArray buf = (*env)->NewByteArray(env, count);
	(*env)->SetByteArrayRegion(env, buf, 0, count, (jbyte *) data);
	raise(env, self, "EVENT_TestMedia", "(I[BII)V", 0, buf, count, 0);
	return 0;
}

FN(jint, testClose)(JNIEnv *env, jobject self) { return 0; }
