// Shared JNI helpers: the library lock, handle registries, strings and Java objects.
#pragma once

#include <jni.h>

#include <cstdarg>
#include <map>
#include <memory>
#include <mutex>
#include <string>

#define CORE_CLASS(name) "com/telvodor/taxiexplorer/core/" name
// The JNI name of a native method of a core class.
#define JNI_FN(cls, ret, method) extern "C" JNIEXPORT ret JNICALL Java_com_telvodor_taxiexplorer_core_##cls##_##method

// Every native entry point takes this lock: the UI thread and the live-meter timer thread
// call in concurrently. It is recursive because some entry points construct Java objects whose
// constructors call back into native code (Trip).
std::recursive_mutex& nativeLock();
#define NATIVE_LOCK std::lock_guard<std::recursive_mutex> nativeGuard(nativeLock())

// Java objects hold an id (their nativeHandle field), never a pointer, so a stale or copied
// handle finds nothing instead of freed memory.
template <class T>
class Registry {
public:
    // limit 0 keeps every object until it is removed; otherwise the oldest ones are dropped.
    explicit Registry(size_t limit = 0) : limit_(limit) {}

    jlong add(std::shared_ptr<T> item) {
        jlong id = next_++;
        items_[id] = std::move(item);
        if (limit_ > 0 && items_.size() > limit_) items_.erase(items_.begin());
        return id;
    }

    std::shared_ptr<T> get(jlong id) const {
        auto it = items_.find(id);
        return it == items_.end() ? nullptr : it->second;
    }

    void remove(jlong id) { items_.erase(id); }

private:
    std::map<jlong, std::shared_ptr<T>> items_;
    jlong next_ = 1;
    size_t limit_;
};

// Strings: Java strings are read as UTF-16 and written as UTF-8 (and back), so characters
// outside the BMP survive.
std::string toStd(JNIEnv* env, jstring str);
jstring toJava(JNIEnv* env, const std::string& str);

jlong getHandle(JNIEnv* env, jobject obj);
void setHandle(JNIEnv* env, jobject obj, jlong handle);

jobject newObject(JNIEnv* env, const char* className, const char* signature, ...);
jobject newArrayList(JNIEnv* env);
void listAdd(JNIEnv* env, jobject list, jobject item);  // also deletes the local ref of item
int listSize(JNIEnv* env, jobject list);
jobject listGet(JNIEnv* env, jobject list, int index);
jobject boxInteger(JNIEnv* env, int value);

int getIntField(JNIEnv* env, jobject obj, const char* name);
double getDoubleField(JNIEnv* env, jobject obj, const char* name);
bool getBoolField(JNIEnv* env, jobject obj, const char* name);
std::string getStringField(JNIEnv* env, jobject obj, const char* name);

// Seconds of local midnight of the Monday that starts the week holding t, as
// TimeSpanType.getBaseTimeForDate computes it.
double weekBase(double t);
double nowSeconds();
