// PromoParser: one remote-config value, a JSON object whose keys are the Java field names.
#include "jni_util.h"

#include <nlohmann/json.hpp>

using json = nlohmann::json;

namespace {

// The object in data, or null for an empty, malformed or non-object value.
bool parseObject(JNIEnv* env, jstring data, json& out) {
    std::string text = toStd(env, data);
    if (text.empty()) return false;
    out = json::parse(text, nullptr, false);
    return !out.is_discarded() && out.is_object();
}

// A missing or non-string key reads as "".
jstring field(JNIEnv* env, const json& j, const char* key) {
    auto it = j.find(key);
    return toJava(env, it != j.end() && it->is_string() ? it->get<std::string>() : "");
}

}  // namespace

JNI_FN(PromoParser, jobject, parsePromo)(JNIEnv* env, jobject, jstring data) {
    NATIVE_LOCK;
    json j;
    if (!parseObject(env, data, j)) return nullptr;
    return newObject(env, CORE_CLASS("Promo"),
                     "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                     "Ljava/lang/String;Ljava/lang/String;)V",
                     field(env, j, "city"), field(env, j, "country"), field(env, j, "state"), field(env, j, "service"),
                     field(env, j, "title"), field(env, j, "startDate"), field(env, j, "endDate"));
}

JNI_FN(PromoParser, jobject, parseAffAction)(JNIEnv* env, jobject, jstring data) {
    NATIVE_LOCK;
    json j;
    if (!parseObject(env, data, j)) return nullptr;
    return newObject(env, CORE_CLASS("AffAction"),
                     "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                     "Ljava/lang/String;)V",
                     field(env, j, "city"), field(env, j, "service"), field(env, j, "title"), field(env, j, "subtitle"),
                     field(env, j, "buttonTitle"), field(env, j, "link"));
}
