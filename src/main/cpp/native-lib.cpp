// Shared JNI helpers (see jni_util.h).
#include "jni_util.h"

#include <ctime>
#include <vector>

std::recursive_mutex& nativeLock() {
    static std::recursive_mutex lock;
    return lock;
}

std::string toStd(JNIEnv* env, jstring str) {
    std::string out;
    const jchar* s = str == nullptr ? nullptr : env->GetStringChars(str, nullptr);
    if (s == nullptr) return out;
    jsize len = env->GetStringLength(str);
    for (jsize i = 0; i < len; ++i) {
        uint32_t c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < len && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000) {
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        } else if (c >= 0xD800 && c < 0xE000) {
            c = 0xFFFD;  // a lone surrogate, so the result stays valid UTF-8 for JSON
        }
        int extra = c < 0x80 ? 0 : c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
        static const unsigned char lead[] = {0, 0xC0, 0xE0, 0xF0};
        out += static_cast<char>(lead[extra] | (c >> (6 * extra)));
        for (int k = extra - 1; k >= 0; --k) out += static_cast<char>(0x80 | ((c >> (6 * k)) & 0x3F));
    }
    env->ReleaseStringChars(str, s);
    return out;
}

jstring toJava(JNIEnv* env, const std::string& str) {
    std::vector<jchar> units;
    for (size_t i = 0; i < str.size();) {
        unsigned char b = str[i++];
        int extra = b < 0x80 ? 0 : (b & 0xE0) == 0xC0 ? 1 : (b & 0xF0) == 0xE0 ? 2 : (b & 0xF8) == 0xF0 ? 3 : -1;
        uint32_t c = extra < 0 ? 0xFFFD : b & (0x7F >> extra);
        for (int k = 0; k < extra; ++k, ++i) {
            if (i >= str.size() || (str[i] & 0xC0) != 0x80) {
                c = 0xFFFD;
                break;
            }
            c = (c << 6) | (str[i] & 0x3F);
        }
        if (c >= 0x10000) {
            units.push_back(static_cast<jchar>(0xD800 + ((c - 0x10000) >> 10)));
            c = 0xDC00 + ((c - 0x10000) & 0x3FF);
        }
        units.push_back(static_cast<jchar>(c));
    }
    return env->NewString(units.data(), static_cast<jsize>(units.size()));
}

static jfieldID fieldOf(JNIEnv* env, jobject obj, const char* name, const char* sig) {
    jclass cls = env->GetObjectClass(obj);
    jfieldID field = env->GetFieldID(cls, name, sig);
    env->DeleteLocalRef(cls);
    return field;
}

jlong getHandle(JNIEnv* env, jobject obj) {
    return obj == nullptr ? 0 : env->GetLongField(obj, fieldOf(env, obj, "nativeHandle", "J"));
}

void setHandle(JNIEnv* env, jobject obj, jlong handle) {
    env->SetLongField(obj, fieldOf(env, obj, "nativeHandle", "J"), handle);
}

jobject newObject(JNIEnv* env, const char* className, const char* signature, ...) {
    jclass cls = env->FindClass(className);
    if (cls == nullptr) return nullptr;
    va_list args;
    va_start(args, signature);
    jobject obj = env->NewObjectV(cls, env->GetMethodID(cls, "<init>", signature), args);
    va_end(args);
    env->DeleteLocalRef(cls);
    return obj;
}

jobject newArrayList(JNIEnv* env) {
    return newObject(env, "java/util/ArrayList", "()V");
}

static jmethodID listMethod(JNIEnv* env, const char* name, const char* sig) {
    jclass cls = env->FindClass("java/util/List");
    jmethodID method = env->GetMethodID(cls, name, sig);
    env->DeleteLocalRef(cls);
    return method;
}

void listAdd(JNIEnv* env, jobject list, jobject item) {
    env->CallBooleanMethod(list, listMethod(env, "add", "(Ljava/lang/Object;)Z"), item);
    if (item != nullptr) env->DeleteLocalRef(item);
}

int listSize(JNIEnv* env, jobject list) {
    return list == nullptr ? 0 : env->CallIntMethod(list, listMethod(env, "size", "()I"));
}

jobject listGet(JNIEnv* env, jobject list, int index) {
    return env->CallObjectMethod(list, listMethod(env, "get", "(I)Ljava/lang/Object;"), index);
}

jobject boxInteger(JNIEnv* env, int value) {
    jclass cls = env->FindClass("java/lang/Integer");
    jmethodID valueOf = env->GetStaticMethodID(cls, "valueOf", "(I)Ljava/lang/Integer;");
    jobject boxed = env->CallStaticObjectMethod(cls, valueOf, value);
    env->DeleteLocalRef(cls);
    return boxed;
}

int getIntField(JNIEnv* env, jobject obj, const char* name) {
    return env->GetIntField(obj, fieldOf(env, obj, name, "I"));
}

double getDoubleField(JNIEnv* env, jobject obj, const char* name) {
    return env->GetDoubleField(obj, fieldOf(env, obj, name, "D"));
}

bool getBoolField(JNIEnv* env, jobject obj, const char* name) {
    return env->GetBooleanField(obj, fieldOf(env, obj, name, "Z")) == JNI_TRUE;
}

std::string getStringField(JNIEnv* env, jobject obj, const char* name) {
    auto str = static_cast<jstring>(env->GetObjectField(obj, fieldOf(env, obj, name, "Ljava/lang/String;")));
    std::string out = toStd(env, str);
    if (str != nullptr) env->DeleteLocalRef(str);
    return out;
}

double weekBase(double t) {
    time_t tt = static_cast<time_t>(t);
    struct tm local {};
    localtime_r(&tt, &local);
    local.tm_mday -= (local.tm_wday + 6) % 7;  // back to Monday
    local.tm_hour = local.tm_min = local.tm_sec = 0;
    local.tm_isdst = -1;
    return static_cast<double>(mktime(&local));
}

double nowSeconds() {
    return static_cast<double>(time(nullptr));
}
