// Tariffs: parsing tariffs.json, the fare of a trip, and the TariffEntry lists shown for them.
#include "tariff.h"

#include <cmath>
#include <cstdio>

using json = nlohmann::json;

namespace {

const int DAY = 24 * 3600;
const int WEEK = 7 * DAY;
const double METERS_PER_MILE = 1609.344;

// Kept entries; the UI drops its lists every refresh and never calls destroy, so the oldest go.
Registry<EntryData> entries(4096);

struct RateKind {
    const char* key;
    EntryType type;
    const char* title;
};

// The rates a section may set, in display order.
const RateKind RATES[] = {
    {"start", jtePrice, "Start price"},
    {"included_km", jteKm, "Included distance"},
    {"included_m", jteMeters, "Included distance"},
    {"per_km", jtePricePerKm, "Distance rate"},
    {"step", jteFractionKm, "Charged per"},
    {"per_min", jtePricePerMin, "Time rate"},
    {"waiting_per_min", jtePricePerMin, "Waiting rate"},
    {"free_waiting", jteMinutes, "Free waiting"},
    {"time_step", jteSeconds, "Time charged per"},
    {"surcharge", jtePercent, "Surcharge"},
    {"minimum", jtePrice, "Minimum fare"},
    {"booking", jtePrice, "Booking fee"},
};

int dayIndex(const std::string& name) {
    static const std::string names[] = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    for (int i = 0; i < 7; ++i) if (name == names[i]) return i;
    return -1;
}

int clockSeconds(const std::string& hhmm) {
    int h = 0, m = 0;
    std::sscanf(hhmm.c_str(), "%d:%d", &h, &m);
    return h * 3600 + m * 60;
}

// ["Mon-Fri", "22:00", "06:00"]: days "Mon", "Mon-Fri" or lists of them ("Fri,Sat"); a range
// whose end is not after its start runs into the next day.
HourRange parseHours(const std::vector<std::string>& h) {
    HourRange r;
    if (h.size() != 3) return r;
    r.text = h[0] + " " + h[1] + "-" + h[2];
    int start = clockSeconds(h[1]), end = clockSeconds(h[2]);
    int length = end > start ? end - start : end + DAY - start;
    std::string days = h[0] + ",";
    for (size_t pos = 0, comma; (comma = days.find(',', pos)) != std::string::npos; pos = comma + 1) {
        std::string token = days.substr(pos, comma - pos);
        size_t dash = token.find('-');
        int first = dayIndex(token.substr(0, dash));
        int last = dash == std::string::npos ? first : dayIndex(token.substr(dash + 1));
        for (int d = first; first >= 0 && last >= 0; d = (d + 1) % 7) {
            int a = d * DAY + start, b = a + length;
            r.spans.emplace_back(a, std::min(b, WEEK));
            if (b > WEEK) r.spans.emplace_back(0, b - WEEK);
            if (d == last) break;
        }
    }
    return r;
}

Input parseInput(const json& j, const std::string& name) {
    Input in;
    in.name = name;
    in.title = j.value("title", "");
    std::string kind = j.value("kind", ""), effect = j.value("effect", "");
    in.kind = kind == "count" ? Input::Count : kind == "enum" ? Input::Enum : Input::Bool;
    in.effect = effect == "factor" ? Input::Factor : effect == "percent" ? Input::Percent : Input::Add;
    in.price = j.value("price", 0.0);
    in.free = j.value("free", 0.0);
    in.nums = j.value("nums", std::vector<int>());
    in.options = j.value("options", std::vector<std::pair<std::string, double>>());
    double def = in.kind == Input::Count && !in.nums.empty() ? in.nums[0]
               : in.kind == Input::Enum && !in.options.empty() ? in.options[0].second : 0;
    in.value = in.initial = j.value("value", def);
    return in;
}

double round2(double v) {
    return std::round(v * 100) / 100;
}

// FormatterUtils.formatTime.
std::string formatTime(double seconds) {
    int s = static_cast<int>(seconds);
    char buf[32];
    if (s / 3600 > 0) {
        std::snprintf(buf, sizeof buf, "%d:%02d h", s / 3600, (s % 3600) / 60);
    } else {
        std::snprintf(buf, sizeof buf, "%d:%02d min", (s % 3600) / 60, s % 60);
    }
    return buf;
}

int sectionFor(const Tariff& t, const TripData& trip) {
    if (t.sections.empty()) return -1;
    double s = std::fmod(trip.startTime - trip.baseTime, WEEK);
    if (s < 0) s += WEEK;
    for (size_t i = 0; i < t.sections.size(); ++i) {
        for (const HourRange& r : t.sections[i].hours) {
            for (const auto& span : r.spans) {
                if (s >= span.first && s < span.second) return static_cast<int>(i);
            }
        }
    }
    return 0;
}

jobject newEntry(JNIEnv* env, const std::string& name, EntryType type, const std::string& displayName,
                 const std::string& string, const EntryData& data) {
    jstring jName = toJava(env, name), jDisplay = toJava(env, displayName), jString = toJava(env, string);
    jobject obj = newObject(env, CORE_CLASS("TariffEntry"),
                            "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V",
                            jName, static_cast<jint>(type), jDisplay, jString);
    env->DeleteLocalRef(jName);
    env->DeleteLocalRef(jDisplay);
    env->DeleteLocalRef(jString);
    if (obj != nullptr) {
        auto d = std::make_shared<EntryData>(data);
        d->name = name;
        setHandle(env, obj, entries.add(d));
    }
    return obj;
}

jobject valueEntry(JNIEnv* env, const std::string& name, EntryType type, const std::string& displayName, double value) {
    EntryData d;
    d.value = value;
    return newEntry(env, name, type, displayName, "", d);
}

jobject stringEntry(JNIEnv* env, const std::string& name, EntryType type, const std::string& displayName,
                    const std::string& string) {
    EntryData d;
    d.hasString = type == jteString;
    return newEntry(env, name, type, displayName, string, d);
}

}  // namespace

double Section::rate(const std::string& key) const {
    for (const auto& r : rates) {
        if (r.first == key) return r.second;
    }
    return 0;
}

// Data of the wrong shape makes the whole tariff empty.
bool parseTariff(const json& doc, const std::string& id, Tariff& out) {
    out = Tariff();
    try {
        const json& t = doc.at("tariffs").at(id);
        for (const json& s : t.value("sections", json::array())) {
            Section sec;
            sec.name = s.value("name", "");
            sec.title = s.value("title", "");
            for (const auto& h : s.value("hours", std::vector<std::vector<std::string>>())) {
                sec.hours.push_back(parseHours(h));
            }
            for (const RateKind& k : RATES) {
                if (s.contains(k.key)) sec.rates.emplace_back(k.key, s[k.key].get<double>());
            }
            sec.info = s.value("info", sec.info);
            sec.notes = s.value("notes", sec.notes);
            out.sections.push_back(sec);
        }
        // An input is an object with its "name", or the name of one of the shared "inputs".
        for (const json& i : t.value("inputs", json::array())) {
            std::string name = i.is_string() ? i.get<std::string>() : i.value("name", "");
            out.inputs.push_back(parseInput(i.is_string() ? doc.at("inputs").at(name) : i, name));
        }
        return true;
    } catch (const json::exception&) {
        out = Tariff();
        return false;
    }
}

// Metered part: start, distance beyond the included one (in steps of 1/step unit), driving
// time, waiting beyond the free minutes (time in steps of time_step seconds); then the factor
// inputs, the surcharge, a top-up to the minimum, the booking fee, the added extras, and the
// percent inputs (tip) on that sum. Per-km rates are per mile in non-metric cities.
Fare calculateFare(const Tariff& tariff, const TripData& trip, bool metric) {
    Fare fare;
    fare.section = sectionFor(tariff, trip);
    static const Section none;
    const Section& s = fare.section < 0 ? none : tariff.sections[fare.section];
    double unit = metric ? 1000 : METERS_PER_MILE;

    double distance = std::max(0.0, trip.distance / unit - s.rate("included_km") - s.rate("included_m") / unit);
    if (s.rate("step") > 0) distance = std::ceil(distance * s.rate("step") - 1e-9) / s.rate("step");
    double driving = std::max(0.0, trip.totalTime - trip.waitingTime);
    double waiting = std::max(0.0, trip.waitingTime - s.rate("free_waiting") * 60);
    double timeStep = s.rate("time_step");
    if (timeStep > 0) {
        driving = std::ceil(driving / timeStep - 1e-9) * timeStep;
        waiting = std::ceil(waiting / timeStep - 1e-9) * timeStep;
    }

    auto add = [&fare](const std::string& name, const std::string& title, double value) {
        fare.lines.push_back(FareLine{name, title, round2(value)});
        fare.total += round2(value);
    };
    add("start", "Start price", s.rate("start"));
    if (s.rate("per_km") > 0) add("distance_charge", "Distance", distance * s.rate("per_km"));
    if (s.rate("per_min") > 0) add("time_charge", "Time", driving / 60 * s.rate("per_min"));
    if (s.rate("waiting_per_min") > 0) add("waiting_charge", "Waiting", waiting / 60 * s.rate("waiting_per_min"));
    double metered = fare.total;
    for (const Input& in : tariff.inputs) {
        if (in.effect == Input::Factor && in.value != 1) add("extra_" + in.name, in.title, metered * (in.value - 1));
    }
    if (s.rate("surcharge") > 0) add("surcharge", "Surcharge", fare.total * s.rate("surcharge"));
    if (fare.total < s.rate("minimum")) add("minimum", "Minimum fare top-up", s.rate("minimum") - fare.total);
    if (s.rate("booking") > 0) add("booking", "Booking fee", s.rate("booking"));
    for (const Input& in : tariff.inputs) {
        if (in.effect != Input::Add) continue;
        double extra = in.kind == Input::Enum ? in.value : in.price * std::max(0.0, in.value - in.free);
        if (extra != 0) add("extra_" + in.name, in.title, extra);
    }
    double beforeTip = fare.total;
    for (const Input& in : tariff.inputs) {
        if (in.effect == Input::Percent && in.value != 0) add("extra_" + in.name, in.title, beforeTip * in.value);
    }
    fare.total = round2(fare.total);
    return fare;
}

std::shared_ptr<EntryData> entryOf(JNIEnv* env, jobject entry) {
    return entry == nullptr ? nullptr : entries.get(getHandle(env, entry));
}

// Trip section (distance, total and waiting time), the fare section named after the tariff
// section used (its components and "total"), then "Options" with the user inputs.
jobject costBreakdownEntries(JNIEnv* env, const Tariff& tariff, const TripData& trip, bool metric) {
    Fare fare = calculateFare(tariff, trip, metric);
    jobject list = newArrayList(env);
    listAdd(env, list, stringEntry(env, "trip", jteSection, "Trip", ""));
    listAdd(env, list, valueEntry(env, "distance", jteMeters, "Distance", trip.distance));
    listAdd(env, list, stringEntry(env, "total_time", jteString, "Total time", formatTime(trip.totalTime)));
    listAdd(env, list, stringEntry(env, "waiting_time", jteString, "Waiting time", formatTime(trip.waitingTime)));

    std::string title = fare.section < 0 ? "Fare" : tariff.sections[fare.section].title;
    listAdd(env, list, stringEntry(env, "fare", jteSection, title, ""));
    for (const FareLine& line : fare.lines) {
        listAdd(env, list, valueEntry(env, line.name, jtePrice, line.title, line.value));
    }
    listAdd(env, list, valueEntry(env, "total", jtePrice, "Total", fare.total));

    if (!tariff.inputs.empty()) listAdd(env, list, stringEntry(env, "options", jteSection, "Options", ""));
    for (const Input& in : tariff.inputs) {
        EntryData d;
        d.value = in.value;
        d.nums = in.nums;
        d.options = in.options;
        EntryType type = in.kind == Input::Count ? jteUserInputCount
                       : in.kind == Input::Enum ? jteUserInputEnum : jteUserInputBool;
        listAdd(env, list, newEntry(env, in.name, type, in.title, "", d));
    }
    return list;
}

// Each section: its header, one hours row per range, its rates, info strings and notes.
jobject tariffViewEntries(JNIEnv* env, const Tariff& tariff) {
    jobject list = newArrayList(env);
    for (const Section& s : tariff.sections) {
        listAdd(env, list, stringEntry(env, s.name, jteSection, s.title, ""));
        for (const HourRange& h : s.hours) listAdd(env, list, stringEntry(env, "hours", jteTariffHours, h.text, ""));
        for (const RateKind& k : RATES) {
            for (const auto& r : s.rates) {
                if (r.first == k.key) listAdd(env, list, valueEntry(env, k.key, k.type, k.title, r.second));
            }
        }
        for (const auto& i : s.info) listAdd(env, list, stringEntry(env, "info", jteString, i.first, i.second));
        for (const std::string& n : s.notes) listAdd(env, list, stringEntry(env, "note", jteDescription, n, n));
    }
    return list;
}

JNI_FN(TariffEntry, void, destroy)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    entries.remove(getHandle(env, self));
    setHandle(env, self, 0);
}

// Unknown or dropped entries read as 0, empty and without a string.
#define ENTRY_OR(value) \
    NATIVE_LOCK; \
    auto e = entryOf(env, self); \
    if (!e) return value
#define IN_RANGE(list) index >= 0 && static_cast<size_t>(index) < e->list.size()

JNI_FN(TariffEntry, jdouble, getValue)(JNIEnv* env, jobject self) { ENTRY_OR(0); return e->value; }
JNI_FN(TariffEntry, void, setValue)(JNIEnv* env, jobject self, jdouble value) { ENTRY_OR(); e->value = value; }
JNI_FN(TariffEntry, jboolean, hasStringValue)(JNIEnv* env, jobject self) { ENTRY_OR(JNI_FALSE); return e->hasString; }
JNI_FN(TariffEntry, jint, getNumCount)(JNIEnv* env, jobject self) { ENTRY_OR(0); return e->nums.size(); }
JNI_FN(TariffEntry, jint, getEnumCount)(JNIEnv* env, jobject self) { ENTRY_OR(0); return e->options.size(); }

JNI_FN(TariffEntry, jint, getNum)(JNIEnv* env, jobject self, jint index) {
    ENTRY_OR(0);
    return IN_RANGE(nums) ? e->nums[index] : 0;
}

JNI_FN(TariffEntry, jdouble, getEnumValue)(JNIEnv* env, jobject self, jint index) {
    ENTRY_OR(0);
    return IN_RANGE(options) ? e->options[index].second : 0;
}

JNI_FN(TariffEntry, jstring, getEnumLabel)(JNIEnv* env, jobject self, jint index) {
    ENTRY_OR(toJava(env, ""));
    return toJava(env, IN_RANGE(options) ? e->options[index].first : "");
}
