// A service's tariff (from tariffs.json) and the fare it gives for a trip.
#pragma once

#include "trip.h"

#include <nlohmann/json.hpp>

#include <string>
#include <utility>
#include <vector>

// TariffEntry.TariffEntryType ordinals.
enum EntryType {
    jteHidden, jteString, jteNoUnits, jtePrice, jtePricePerKm, jtePricePerMin, jteMeters, jteKm, jteFractionKm,
    jtePercent, jteSeconds, jteMinutes, jteSection, jteTariffSection, jteTariffHours, jteDescription,
    jteUserInputBool, jteUserInputCount, jteUserInputEnum
};

struct HourRange {
    std::string text;                     // "Mon-Fri 06:00-22:00"
    std::vector<std::pair<int, int>> spans;  // seconds since Monday 00:00, [from, to)
};

struct Section {
    std::string name, title;
    std::vector<HourRange> hours;
    std::vector<std::pair<std::string, double>> rates;  // known keys only, in display order
    std::vector<std::pair<std::string, std::string>> info;
    std::vector<std::string> notes;

    double rate(const std::string& key) const;
};

struct Input {
    enum Kind { Bool, Count, Enum } kind = Bool;
    enum Effect { Add, Factor, Percent } effect = Add;
    std::string name, title;
    double value = 0, initial = 0;
    double price = 0;  // Add: per unit (bool on, count above free)
    double free = 0;
    std::vector<int> nums;
    std::vector<std::pair<std::string, double>> options;  // label, value
};

struct Tariff {
    std::vector<Section> sections;
    std::vector<Input> inputs;
};

// One line of a fare: a component or the total.
struct FareLine {
    std::string name, title;
    double value;
};

struct Fare {
    int section = -1;
    std::vector<FareLine> lines;
    double total = 0;
};

// The tariff id of tariffs.json; false (and an empty tariff) when it is missing.
bool parseTariff(const nlohmann::json& doc, const std::string& id, Tariff& out);
Fare calculateFare(const Tariff& tariff, const TripData& trip, bool metric);

// A Java TariffEntry with its native part.
struct EntryData {
    std::string name;
    double value = 0;
    bool hasString = false;
    std::vector<int> nums;
    std::vector<std::pair<std::string, double>> options;
};

std::shared_ptr<EntryData> entryOf(JNIEnv* env, jobject entry);

// ArrayList<TariffEntry> for CostBreakdownAdapter and TariffDetailAdapter.
jobject costBreakdownEntries(JNIEnv* env, const Tariff& tariff, const TripData& trip, bool metric);
jobject tariffViewEntries(JNIEnv* env, const Tariff& tariff);
