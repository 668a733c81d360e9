// The native trip behind core/Trip.
#pragma once

#include "jni_util.h"

#include <memory>
#include <string>
#include <vector>

struct Coord {
    double lat, lon, alt;
};

// Haversine metres combined with the altitude difference, as TripCoord.distance.
double coordDistance(const Coord& a, const Coord& b);

struct TripData {
    std::string name, copyright;
    double startTime = 0;
    double endTime = 0;
    double baseTime = 0;  // the week's start, from which tariff hours count
    double totalTime = 0;
    double distance = 0;  // metres
    double waitingTime = 0;
    bool waiting = false;
    std::vector<Coord> coords;

    void addCoord(const Coord& c);
};

// The trip behind a Java Trip, or null for a null or unknown object.
std::shared_ptr<TripData> tripOf(JNIEnv* env, jobject trip);
// A new Java Trip holding a copy of data.
jobject newJavaTrip(JNIEnv* env, const TripData& data);
jobject newTripCoord(JNIEnv* env, const Coord& c);
// An empty trip starting now, for prices asked before any trip.
TripData emptyTripNow();
