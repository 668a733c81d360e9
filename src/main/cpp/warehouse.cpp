// Warehouse: app state kept in <folder>/warehouse.json, written on every change so that it
// survives a restart. A key that is absent (or damaged) reads as null.
#include "warehouse.h"
#include "jni_util.h"
#include "trip.h"

#include <nlohmann/json.hpp>

#include <cstdio>
#include <fstream>

using json = nlohmann::json;

NLOHMANN_DEFINE_TYPE_NON_INTRUSIVE(Coord, lat, lon, alt)
NLOHMANN_DEFINE_TYPE_NON_INTRUSIVE_WITH_DEFAULT(TripData, name, copyright, startTime, endTime, baseTime, totalTime,
                                                distance, waitingTime, waiting, coords)

namespace {

struct Choice {
    int choice;
    double time;
};
NLOHMANN_DEFINE_TYPE_NON_INTRUSIVE(Choice, choice, time)

struct Region {
    double latitude, longitude, latDelta, lonDelta;
};
NLOHMANN_DEFINE_TYPE_NON_INTRUSIVE(Region, latitude, longitude, latDelta, lonDelta)

struct LiveItem {
    int type;
    double time, latitude, longitude, altitude;
};
NLOHMANN_DEFINE_TYPE_NON_INTRUSIVE(LiveItem, type, time, latitude, longitude, altitude)

json state = json::object();
std::string filePath;  // empty until startup

void save() {
    if (filePath.empty()) return;
    std::string tmp = filePath + ".tmp";
    std::ofstream(tmp, std::ios::trunc) << state.dump();
    std::rename(tmp.c_str(), filePath.c_str());
}

void set(const char* key, json value) {
    state[key] = std::move(value);
    save();
}

void reset(std::initializer_list<const char*> keys) {
    for (const char* key : keys) state.erase(key);
    save();
}

template <class T>
bool read(const char* key, T& out) {
    try {
        if (!state.contains(key)) return false;
        out = state[key].get<T>();
        return true;
    } catch (const json::exception&) {
        return false;
    }
}

std::vector<LiveItem> liveItems() {
    std::vector<LiveItem> items;
    read("liveItems", items);
    return items;
}

jobject newLiveItem(JNIEnv* env, const LiveItem& i) {
    return newObject(env, CORE_CLASS("LiveDataItem"), "(IDDDD)V", i.type, i.time, i.latitude, i.longitude, i.altitude);
}

jobject boxed(JNIEnv* env, const char* key) {
    int value;
    return read(key, value) ? boxInteger(env, value) : nullptr;
}

jobject coordAt(JNIEnv* env, const char* key) {
    Coord c;
    return read(key, c) ? newTripCoord(env, c) : nullptr;
}

}  // namespace

std::vector<double> warehouseWaitingMarks() {
    std::vector<double> marks;
    read("waitingMarks", marks);
    return marks;
}

// The state is process-wide, so a second call has nothing to do.
JNI_FN(Warehouse, void, initialise)(JNIEnv*, jobject) {}

// Reads the state saved in folder; later changes are saved there.
JNI_FN(Warehouse, jboolean, startup)(JNIEnv* env, jobject, jstring folder) {
    NATIVE_LOCK;
    std::string dir = toStd(env, folder);
    state = json::object();
    filePath = dir.empty() ? "" : dir + "/warehouse.json";
    std::ifstream in(filePath);
    json loaded = json::parse(in, nullptr, false);
    if (loaded.is_object()) state = loaded;
    return dir.empty() ? JNI_FALSE : JNI_TRUE;
}

JNI_FN(Warehouse, void, shutdown)(JNIEnv*, jobject) {
    NATIVE_LOCK;
    save();
    state = json::object();
    filePath.clear();
}

JNI_FN(Warehouse, void, trace)(JNIEnv*, jobject) {
    NATIVE_LOCK;
    std::fprintf(stderr, "Warehouse %s: %s\n", filePath.c_str(), state.dump().c_str());
}

JNI_FN(Warehouse, jobject, getTrip)(JNIEnv* env, jobject) {
    NATIVE_LOCK;
    TripData t;
    return read("trip", t) ? newJavaTrip(env, t) : nullptr;
}

JNI_FN(Warehouse, void, setTrip)(JNIEnv* env, jobject, jobject trip) {
    NATIVE_LOCK;
    auto t = tripOf(env, trip);
    t ? set("trip", *t) : reset({"trip"});
}

JNI_FN(Warehouse, jobject, getLiveModeState)(JNIEnv* env, jobject) { NATIVE_LOCK; return boxed(env, "liveModeState"); }
JNI_FN(Warehouse, void, setLiveModeState)(JNIEnv*, jobject, jint value) { NATIVE_LOCK; set("liveModeState", value); }

// Also drops the live fixes and waiting marks, so a new ride starts empty.
JNI_FN(Warehouse, void, resetLiveModeState)(JNIEnv*, jobject) {
    NATIVE_LOCK;
    reset({"liveModeState", "liveItems", "waitingMarks"});
}

JNI_FN(Warehouse, jobject, getStartCoordinates)(JNIEnv* env, jobject) { NATIVE_LOCK; return coordAt(env, "start"); }
JNI_FN(Warehouse, jobject, getEndCoordinates)(JNIEnv* env, jobject) { NATIVE_LOCK; return coordAt(env, "end"); }

JNI_FN(Warehouse, void, setStartCoordinates)(JNIEnv*, jobject, jdouble lat, jdouble lon) {
    NATIVE_LOCK;
    set("start", Coord{lat, lon, 0});
}

JNI_FN(Warehouse, void, setEndCoordinates)(JNIEnv*, jobject, jdouble lat, jdouble lon) {
    NATIVE_LOCK;
    set("end", Coord{lat, lon, 0});
}

JNI_FN(Warehouse, void, resetCoordinates)(JNIEnv*, jobject) { NATIVE_LOCK; reset({"start", "end"}); }

JNI_FN(Warehouse, jobject, getCity)(JNIEnv* env, jobject) { NATIVE_LOCK; return boxed(env, "city"); }
JNI_FN(Warehouse, void, setCity)(JNIEnv*, jobject, jint city) { NATIVE_LOCK; set("city", city); }

JNI_FN(Warehouse, jobject, getTimeChoice)(JNIEnv* env, jobject) {
    NATIVE_LOCK;
    Choice c;
    return read("timeChoice", c) ? newObject(env, CORE_CLASS("TimeChoice"), "(ID)V", c.choice, c.time) : nullptr;
}

JNI_FN(Warehouse, void, setTimeChoice)(JNIEnv* env, jobject, jobject c) {
    NATIVE_LOCK;
    if (c == nullptr) return reset({"timeChoice"});
    set("timeChoice", Choice{getIntField(env, c, "choice"), getDoubleField(env, c, "time")});
}

JNI_FN(Warehouse, void, resetTimeChoice)(JNIEnv*, jobject) { NATIVE_LOCK; reset({"timeChoice"}); }

JNI_FN(Warehouse, jobject, getMapRegion)(JNIEnv* env, jobject) {
    NATIVE_LOCK;
    Region r;
    if (!read("region", r)) return nullptr;
    return newObject(env, CORE_CLASS("MapRegion"), "(DDDD)V", r.latitude, r.longitude, r.latDelta, r.lonDelta);
}

JNI_FN(Warehouse, void, setMapRegion)(JNIEnv* env, jobject, jobject r) {
    NATIVE_LOCK;
    if (r == nullptr) return reset({"region"});
    set("region", Region{getDoubleField(env, r, "latitude"), getDoubleField(env, r, "longitude"),
                         getDoubleField(env, r, "latDelta"), getDoubleField(env, r, "lonDelta")});
}

JNI_FN(Warehouse, void, resetRegion)(JNIEnv*, jobject) { NATIVE_LOCK; reset({"region"}); }

// The stored fixes in order, or null when there are none. Waiting marks are kept apart.
JNI_FN(Warehouse, jobject, getLiveDataItems)(JNIEnv* env, jobject) {
    NATIVE_LOCK;
    std::vector<LiveItem> items = liveItems();
    if (items.empty()) return nullptr;
    jobject list = newArrayList(env);
    for (const LiveItem& i : items) listAdd(env, list, newLiveItem(env, i));
    return list;
}

JNI_FN(Warehouse, jobject, getLastLiveCoord)(JNIEnv* env, jobject) {
    NATIVE_LOCK;
    std::vector<LiveItem> items = liveItems();
    return items.empty() ? nullptr : newLiveItem(env, items.back());
}

JNI_FN(Warehouse, void, setLiveCoordinates)(JNIEnv* env, jobject, jobject i) {
    NATIVE_LOCK;
    if (i == nullptr) return;
    std::vector<LiveItem> items = liveItems();
    items.push_back(LiveItem{getIntField(env, i, "type"), getDoubleField(env, i, "time"),
                             getDoubleField(env, i, "latitude"), getDoubleField(env, i, "longitude"),
                             getDoubleField(env, i, "altitude")});
    set("liveItems", items);
}

JNI_FN(Warehouse, void, setLiveWaiting)(JNIEnv*, jobject, jdouble timeAt) {
    NATIVE_LOCK;
    std::vector<double> marks = warehouseWaitingMarks();
    marks.push_back(timeAt);
    set("waitingMarks", marks);
}
