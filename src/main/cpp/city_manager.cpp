// CityManager: the cities of cities.json, a name filter and the selected city.
#include "jni_util.h"
#include "trip.h"

#include <nlohmann/json.hpp>

#include <algorithm>
#include <fstream>
#include <vector>

using json = nlohmann::json;

namespace {

struct CityData {
    int id = 0;
    std::string name, state, key, country, currency;
    bool currencyInFront = false;
    bool metricUnits = true;
    bool locked = false;
    double latitude = 0, longitude = 0, latDelta = 0.1, lonDelta = 0.1, minSpeed = 0;
};
// cities.json: an array of objects with these keys.
NLOHMANN_DEFINE_TYPE_NON_INTRUSIVE_WITH_DEFAULT(CityData, id, name, state, key, country, currency, currencyInFront,
                                                metricUnits, locked, latitude, longitude, latDelta, lonDelta, minSpeed)

std::vector<CityData> cities;
std::vector<size_t> filtered;  // indexes into cities that pass the filter
int selectedId = -1;

std::string lower(std::string s) {
    std::transform(s.begin(), s.end(), s.begin(), [](unsigned char c) { return std::tolower(c); });
    return s;
}

void applyFilter(const std::string& filter) {
    filtered.clear();
    std::string f = lower(filter);
    for (size_t i = 0; i < cities.size(); ++i) {
        const CityData& c = cities[i];
        if (f.empty() || lower(c.name).find(f) != std::string::npos ||
            lower(c.state).find(f) != std::string::npos || lower(c.country).find(f) != std::string::npos) {
            filtered.push_back(i);
        }
    }
}

jobject toJavaCity(JNIEnv* env, const CityData& c) {
    jstring name = toJava(env, c.name), state = toJava(env, c.state), key = toJava(env, c.key);
    jstring country = toJava(env, c.country), currency = toJava(env, c.currency);
    jobject obj = newObject(env, CORE_CLASS("City"),
                            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                            "Ljava/lang/String;ZZZDDDDD)V",
                            c.id, name, state, key, country, currency, (jboolean) c.currencyInFront,
                            (jboolean) c.metricUnits, (jboolean) c.locked, c.latitude, c.longitude,
                            c.latDelta, c.lonDelta, c.minSpeed);
    for (jstring str : {name, state, key, country, currency}) env->DeleteLocalRef(str);
    return obj;
}

const CityData* findCity(int id) {
    for (const CityData& c : cities) {
        if (c.id == id) return &c;
    }
    return nullptr;
}

}  // namespace

JNI_FN(CityManager, void, initialise)(JNIEnv*, jobject) {
    // The state is process-wide, so a second call has nothing to do.
}

JNI_FN(CityManager, jboolean, load)(JNIEnv* env, jobject, jstring path) {
    NATIVE_LOCK;
    std::ifstream in(toStd(env, path));
    if (!in) return JNI_FALSE;
    json doc = json::parse(in, nullptr, false);
    if (!doc.is_array()) return JNI_FALSE;
    std::vector<CityData> loaded;
    try {
        loaded = doc.get<std::vector<CityData>>();
    } catch (const json::exception&) {
        return JNI_FALSE;
    }
    // Loading is the app's start, so nothing is selected yet.
    cities = loaded;
    selectedId = -1;
    applyFilter("");
    return JNI_TRUE;
}

JNI_FN(CityManager, void, setFilter)(JNIEnv* env, jobject, jstring filter) {
    NATIVE_LOCK;
    applyFilter(toStd(env, filter));
}

JNI_FN(CityManager, jint, getTotalCitiesCount)(JNIEnv*, jobject) {
    NATIVE_LOCK;
    return static_cast<jint>(filtered.size());
}

JNI_FN(CityManager, jobject, getCityByIndex)(JNIEnv* env, jobject, jint index) {
    NATIVE_LOCK;
    if (index < 0 || static_cast<size_t>(index) >= filtered.size()) return nullptr;
    return toJavaCity(env, cities[filtered[index]]);
}

JNI_FN(CityManager, jobject, getNearestCity)(JNIEnv* env, jobject, jdouble lat, jdouble lon) {
    NATIVE_LOCK;
    const CityData* nearest = nullptr;
    double best = 0;
    for (const CityData& c : cities) {
        double d = coordDistance(Coord{lat, lon, 0}, Coord{c.latitude, c.longitude, 0});
        if (nearest == nullptr || d < best) {
            nearest = &c;
            best = d;
        }
    }
    return nearest == nullptr ? nullptr : toJavaCity(env, *nearest);
}

JNI_FN(CityManager, void, setSelectedCityId)(JNIEnv*, jobject, jint id) { NATIVE_LOCK; selectedId = id; }

JNI_FN(CityManager, jint, getSelectedCityId)(JNIEnv*, jobject) { NATIVE_LOCK; return selectedId; }

JNI_FN(CityManager, jobject, getSelectedCity)(JNIEnv* env, jobject) {
    NATIVE_LOCK;
    const CityData* c = findCity(selectedId);
    return c == nullptr ? nullptr : toJavaCity(env, *c);
}
