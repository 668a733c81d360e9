// Trip: times, distance, waiting and path of a map trip or a live ride.
#include "trip.h"
#include "warehouse.h"

#include <cmath>

namespace {

Registry<TripData> trips;

const double MIN_DISTANCE_ACCURACY = 25;  // metres between kept live points, as MainActivity

double deg2rad(double deg) {
    return deg * 3.14159265358979323846 / 180.0;
}

}  // namespace

double coordDistance(const Coord& a, const Coord& b) {
    const double R = 6371;  // km
    double dLat = deg2rad(b.lat - a.lat);
    double dLon = deg2rad(b.lon - a.lon);
    double h = std::sin(dLat / 2) * std::sin(dLat / 2) +
               std::cos(deg2rad(a.lat)) * std::cos(deg2rad(b.lat)) * std::sin(dLon / 2) * std::sin(dLon / 2);
    double d = R * 2 * std::atan2(std::sqrt(h), std::sqrt(1 - h)) * 1000;
    double dAlt = a.alt - b.alt;
    return std::sqrt(d * d + dAlt * dAlt);
}

void TripData::addCoord(const Coord& c) {
    if (!coords.empty()) distance += coordDistance(coords.back(), c);
    coords.push_back(c);
}

std::shared_ptr<TripData> tripOf(JNIEnv* env, jobject trip) {
    return trip == nullptr ? nullptr : trips.get(getHandle(env, trip));
}

jobject newJavaTrip(JNIEnv* env, const TripData& data) {
    // The constructor calls initialize, which registers an empty trip.
    jobject obj = newObject(env, CORE_CLASS("Trip"), "()V");
    if (obj != nullptr) {
        auto t = trips.get(getHandle(env, obj));
        if (t) *t = data;
    }
    return obj;
}

jobject newTripCoord(JNIEnv* env, const Coord& c) {
    return newObject(env, CORE_CLASS("TripCoord"), "(DDD)V", c.lat, c.lon, c.alt);
}

TripData emptyTripNow() {
    TripData t;
    t.startTime = t.endTime = nowSeconds();
    t.baseTime = weekBase(t.startTime);
    return t;
}

#define TRIP_OR(value) \
    NATIVE_LOCK; \
    auto t = tripOf(env, self); \
    if (!t) return value

JNI_FN(Trip, void, initialize)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    setHandle(env, self, trips.add(std::make_shared<TripData>()));
}

JNI_FN(Trip, void, destroy)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    trips.remove(getHandle(env, self));
    setHandle(env, self, 0);
}

JNI_FN(Trip, void, init)(JNIEnv* env, jobject self, jstring name, jstring copyright,
        jdouble startTime, jdouble baseTime, jdouble totalTime, jdouble distance, jdouble waitingTime, jobject coords) {
    TRIP_OR();
    TripData d;
    d.name = toStd(env, name);
    d.copyright = toStd(env, copyright);
    d.startTime = startTime;
    d.baseTime = baseTime;
    d.totalTime = totalTime;
    d.endTime = startTime + totalTime;
    d.waitingTime = waitingTime;
    int n = listSize(env, coords);
    for (int i = 0; i < n; ++i) {
        jobject c = listGet(env, coords, i);
        if (c != nullptr) {
            d.coords.push_back(
                Coord{getDoubleField(env, c, "lat"), getDoubleField(env, c, "lon"), getDoubleField(env, c, "alt")});
            env->DeleteLocalRef(c);
        }
    }
    // The route's own distance is kept, not the sum over its simplified path.
    d.distance = distance;
    *t = d;
}

// Rebuilds a live ride from the stored fixes (LiveDataItem type 1; other types are skipped) and
// the Warehouse's waiting marks. Path points follow MainActivity.updateLocationLiveChange: the
// first fix, then each fix more than 25 m from the last kept point, at altitude 0. A fix with a
// waiting mark at its time starts waiting, which lasts until the next fix without one (or until
// endTime after the last fix).
JNI_FN(Trip, void, initFromLiveStorage)(JNIEnv* env, jobject self, jstring name,
        jdouble startTime, jdouble endTime, jobject items, jboolean waiting) {
    TRIP_OR();
    TripData d;
    d.name = toStd(env, name);
    d.startTime = startTime;
    d.endTime = std::max(startTime, endTime);
    d.baseTime = weekBase(startTime);
    d.totalTime = d.endTime - d.startTime;
    d.waiting = waiting == JNI_TRUE;

    struct Fix {
        double time;
        Coord c;
    };
    std::vector<Fix> fixes;
    int n = listSize(env, items);
    for (int i = 0; i < n; ++i) {
        jobject item = listGet(env, items, i);
        if (item == nullptr) continue;
        if (getIntField(env, item, "type") == LIVE_ITEM_FIX) {
            Coord c{getDoubleField(env, item, "latitude"), getDoubleField(env, item, "longitude"), 0};
            fixes.push_back(Fix{getDoubleField(env, item, "time"), c});
        }
        env->DeleteLocalRef(item);
    }

    std::vector<double> marks = warehouseWaitingMarks();
    for (size_t i = 0; i < fixes.size(); ++i) {
        const Fix& f = fixes[i];
        if (d.coords.empty() || coordDistance(f.c, d.coords.back()) > MIN_DISTANCE_ACCURACY) d.addCoord(f.c);
        bool idle = false;
        for (double m : marks) idle = idle || std::fabs(m - f.time) < 0.5;
        if (idle) {
            double until = i + 1 < fixes.size() ? fixes[i + 1].time : d.endTime;
            double from = std::max(f.time, d.startTime);
            until = std::min(until, d.endTime);
            if (until > from) d.waitingTime += until - from;
        }
    }
    *t = d;
}

JNI_FN(Trip, void, addCoords)(JNIEnv* env, jobject self, jdouble lat, jdouble lon, jdouble alt) {
    TRIP_OR();
    t->addCoord(Coord{lat, lon, alt});
}

#define TRIP_GETTER(name, expr) \
    JNI_FN(Trip, jdouble, name)(JNIEnv* env, jobject self) { TRIP_OR(0); return expr; }
TRIP_GETTER(getStartTime, t->startTime)
TRIP_GETTER(getEndTime, t->endTime)
TRIP_GETTER(getBaseTime, t->baseTime)
TRIP_GETTER(getTotalTime, t->totalTime)
TRIP_GETTER(getDistance, t->distance)
TRIP_GETTER(getWaitingTime, t->waitingTime)

JNI_FN(Trip, jboolean, isWaiting)(JNIEnv* env, jobject self) { TRIP_OR(JNI_FALSE); return t->waiting; }

JNI_FN(Trip, jobject, getStartCoord)(JNIEnv* env, jobject self) {
    TRIP_OR(nullptr);
    return t->coords.empty() ? nullptr : newTripCoord(env, t->coords.front());
}

JNI_FN(Trip, jobject, getEndCoord)(JNIEnv* env, jobject self) {
    TRIP_OR(nullptr);
    return t->coords.empty() ? nullptr : newTripCoord(env, t->coords.back());
}

JNI_FN(Trip, jobject, getCoords)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    auto t = tripOf(env, self);
    jobject list = newArrayList(env);
    if (t) {
        for (const Coord& c : t->coords) listAdd(env, list, newTripCoord(env, c));
    }
    return list;
}

// The number of path segments (consecutive point pairs).
JNI_FN(Trip, jint, subtripCount)(JNIEnv* env, jobject self) {
    TRIP_OR(0);
    return t->coords.size() < 2 ? 0 : static_cast<jint>(t->coords.size() - 1);
}

JNI_FN(Trip, jstring, getCopyright)(JNIEnv* env, jobject self) {
    TRIP_OR(toJava(env, ""));
    return toJava(env, t->copyright);
}

JNI_FN(Trip, jstring, getName)(JNIEnv* env, jobject self) { TRIP_OR(toJava(env, "")); return toJava(env, t->name); }

JNI_FN(Trip, void, start)(JNIEnv* env, jobject self, jdouble startTime, jdouble baseTime) {
    TRIP_OR();
    TripData d;
    d.startTime = d.endTime = startTime;
    d.baseTime = baseTime;
    *t = d;
}

JNI_FN(Trip, void, incrementCurrentTime)(JNIEnv* env, jobject self, jdouble deltaT) {
    TRIP_OR();
    t->endTime += deltaT;
    t->totalTime += deltaT;
    if (t->waiting) t->waitingTime += deltaT;
}

JNI_FN(Trip, void, setWaiting)(JNIEnv* env, jobject self, jboolean waiting) {
    TRIP_OR();
    t->waiting = waiting == JNI_TRUE;
}
