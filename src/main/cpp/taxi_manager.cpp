// TaxiManager and TaxiService: a city's services from services.json, their booking actions,
// promotions and offers, and their fares.
#include "jni_util.h"
#include "tariff.h"
#include "trip.h"

#include <nlohmann/json.hpp>

#include <algorithm>
#include <fstream>

using json = nlohmann::json;

namespace {

// ActionEntry.ActionEntryType ordinals.
enum ActionType { taeUnknown, taeSection, taeDial, taeWeb, taeUber, taeLyft, taePromo, taeAff, taeCabify, taeOla };

// TaxiManager.CalculationMode values.
enum Mode { NONE = 0, PRICE = 1, ALL = 2 };

struct Action {
    int type;
    std::string title, details, data, button;
    bool operator==(const Action& o) const {
        return type == o.type && title == o.title && details == o.details && data == o.data && button == o.button;
    }
};

struct Service {
    std::string name, type;
    std::vector<Action> actions;
    Tariff tariff;
    bool metric = true;
    int mode = ALL;
    bool priced = false;  // a trip has been calculated
    double price = 0;
    Fare lastFare;        // kept in ALL mode
    std::vector<Action> promos;  // promotion and offer rows

    double currentPrice() const {
        return priced ? price : calculateFare(tariff, emptyTripNow(), metric).total;
    }

    double calculate(const TripData& trip) {
        if (mode == NONE) return currentPrice();
        Fare fare = calculateFare(tariff, trip, metric);
        price = fare.total;
        priced = true;
        if (mode == ALL) lastFare = fare;
        return price;
    }
};

struct Manager {
    std::vector<std::pair<jlong, std::shared_ptr<Service>>> services;  // handle, service
    int mode = ALL;
    int cityId = -1;
    std::map<std::string, std::vector<Action>> promos;  // by service name, for the current city
};

// Services stay registered for the life of the process: the UI keeps TaxiService objects (and
// serialized copies of them) after the manager has reloaded or cleared its list.
Registry<Service> services;
Registry<Manager> managers;

int actionType(const std::string& s) {
    static const char* names[] = {"unknown", "section", "dial", "web", "uber", "lyft", "promo", "aff", "cabify", "ola"};
    for (int i = 0; i < 10; ++i) {
        if (s == names[i]) return i;
    }
    return taeUnknown;
}

// The ride apps' data is the app link and their button the web page used without the app.
Action parseAction(const json& j) {
    static const char* data[] = {"", "", "", "", "uber://", "lyft://", "", "", "cabify://", "olacabs://"};
    static const char* button[] = {"", "", "Dial", "Open", "https://m.uber.com", "https://www.lyft.com/", "", "",
                                   "https://cabify.com", "https://www.olacabs.com"};
    int type = actionType(j.value("type", ""));
    return Action{type, j.value("title", ""), j.value("details", ""), j.value("data", data[type]),
                  j.value("button", button[type])};
}

json readJson(const std::string& path) {
    std::ifstream in(path);
    json doc = json::parse(in, nullptr, false);
    return doc.is_discarded() ? json() : doc;
}

std::shared_ptr<Manager> managerOf(JNIEnv* env, jobject self) {
    return managers.get(getHandle(env, self));
}

std::shared_ptr<Service> serviceOf(JNIEnv* env, jobject obj) {
    return obj == nullptr ? nullptr : services.get(getHandle(env, obj));
}

// The trip behind obj, or an empty trip starting now.
TripData tripOrEmpty(JNIEnv* env, jobject obj) {
    auto t = tripOf(env, obj);
    return t ? *t : emptyTripNow();
}

jobject newActionEntry(JNIEnv* env, const Action& a) {
    jstring t = toJava(env, a.title), d = toJava(env, a.details), v = toJava(env, a.data), b = toJava(env, a.button);
    jobject obj = newObject(env, CORE_CLASS("ActionEntry"),
                            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                            a.type, t, d, v, b);
    for (jstring str : {t, d, v, b}) env->DeleteLocalRef(str);
    return obj;
}

}  // namespace

#define MANAGER_OR(value) \
    NATIVE_LOCK; \
    auto m = managerOf(env, self); \
    if (!m) return value

#define SERVICE_OR(value) \
    NATIVE_LOCK; \
    auto s = serviceOf(env, self); \
    if (!s) return value

JNI_FN(TaxiManager, void, initialize)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    if (!managerOf(env, self)) setHandle(env, self, managers.add(std::make_shared<Manager>()));
}

JNI_FN(TaxiManager, void, destroy)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    managers.remove(getHandle(env, self));
    setHandle(env, self, 0);
}

// Loads the city's services: services.json maps a city key to its services, each naming its
// tariff in tariffs.json. Promotions and offers already added for this city are kept.
JNI_FN(TaxiManager, jboolean, loadServices)(JNIEnv* env, jobject self,
        jobject city, jstring servicesPath, jstring tariffsPath) {
    MANAGER_OR(JNI_FALSE);
    m->services.clear();
    if (city == nullptr) return JNI_FALSE;
    int cityId = getIntField(env, city, "cityId");
    if (cityId != m->cityId) {
        m->promos.clear();
        m->cityId = cityId;
    }
    std::string key = getStringField(env, city, "key");
    bool metric = getBoolField(env, city, "metricUnits");
    json servicesDoc = readJson(toStd(env, servicesPath));
    json tariffsDoc = readJson(toStd(env, tariffsPath));
    try {
        for (const json& j : servicesDoc.at(key)) {
            auto s = std::make_shared<Service>();
            s->name = j.value("name", "");
            s->type = j.value("type", "taxi");
            s->metric = metric;
            s->mode = m->mode;
            for (const json& a : j.value("actions", json::array())) s->actions.push_back(parseAction(a));
            parseTariff(tariffsDoc, j.value("tariff", ""), s->tariff);
            auto p = m->promos.find(s->name);
            if (p != m->promos.end()) s->promos = p->second;
            m->services.emplace_back(services.add(s), s);
        }
    } catch (const json::exception&) {
        m->services.clear();  // data of the wrong shape loads nothing
    }
    return m->services.empty() ? JNI_FALSE : JNI_TRUE;
}

JNI_FN(TaxiManager, jint, getServicesCount)(JNIEnv* env, jobject self) {
    MANAGER_OR(0);
    return static_cast<jint>(m->services.size());
}

JNI_FN(TaxiManager, jobject, getService)(JNIEnv* env, jobject self, jint index) {
    MANAGER_OR(nullptr);
    if (index < 0 || static_cast<size_t>(index) >= m->services.size()) return nullptr;
    jobject obj = newObject(env, CORE_CLASS("TaxiService"), "()V");
    if (obj != nullptr) setHandle(env, obj, m->services[index].first);
    return obj;
}

JNI_FN(TaxiManager, void, clearAllServices)(JNIEnv* env, jobject self) { MANAGER_OR(); m->services.clear(); }

// Puts every loaded service back to its tariff's input defaults and the price of no trip.
JNI_FN(TaxiManager, void, resetServices)(JNIEnv* env, jobject self) {
    MANAGER_OR();
    for (auto& entry : m->services) {
        Service& s = *entry.second;
        for (Input& in : s.tariff.inputs) in.value = in.initial;
        s.priced = false;
        s.price = 0;
        s.lastFare = Fare();
    }
}

// Adds the promotions (taePromo rows: title, dates) and offers (taeAff rows: title, subtitle,
// link as data, button title) of one service by name; repeated ones are kept once. They stay for
// that service until services of another city are loaded.
JNI_FN(TaxiManager, void, addPromoAndAffActions)(JNIEnv* env, jobject self, jstring serviceName, jobject promos,
                                                 jobject affs) {
    MANAGER_OR();
    std::string name = toStd(env, serviceName);
    std::vector<Action>& rows = m->promos[name];
    auto add = [&rows](const Action& a) {
        if (std::find(rows.begin(), rows.end(), a) == rows.end()) rows.push_back(a);
    };
    for (int i = 0, n = listSize(env, promos); i < n; ++i) {
        jobject p = listGet(env, promos, i);
        if (p == nullptr) continue;
        add(Action{taePromo, getStringField(env, p, "title"),
                   getStringField(env, p, "startDate") + " - " + getStringField(env, p, "endDate"), "", ""});
        env->DeleteLocalRef(p);
    }
    for (int i = 0, n = listSize(env, affs); i < n; ++i) {
        jobject a = listGet(env, affs, i);
        if (a == nullptr) continue;
        add(Action{taeAff, getStringField(env, a, "title"), getStringField(env, a, "subtitle"),
                   getStringField(env, a, "link"), getStringField(env, a, "buttonTitle")});
        env->DeleteLocalRef(a);
    }
    // Promotions first.
    std::stable_sort(rows.begin(), rows.end(),
                     [](const Action& x, const Action& y) { return x.type == taePromo && y.type != taePromo; });
    for (auto& entry : m->services) {
        if (entry.second->name == name) entry.second->promos = rows;
    }
}

JNI_FN(TaxiManager, jobject, loadCostBreakdownEntries)(JNIEnv* env, jclass,
        jobject service, jobject trip) {
    NATIVE_LOCK;
    auto s = serviceOf(env, service);
    if (!s) return newArrayList(env);
    return costBreakdownEntries(env, s->tariff, tripOrEmpty(env, trip), s->metric);
}

JNI_FN(TaxiManager, jobject, loadTariffViewEntries)(JNIEnv* env, jclass, jobject service) {
    NATIVE_LOCK;
    auto s = serviceOf(env, service);
    if (!s) return newArrayList(env);
    return tariffViewEntries(env, s->tariff);
}

JNI_FN(TaxiManager, void, setCalculationMode)(JNIEnv* env, jobject self, jint mode) {
    MANAGER_OR();
    m->mode = mode;
    for (auto& entry : m->services) entry.second->mode = mode;
}

JNI_FN(TaxiManager, void, recalculateServices)(JNIEnv* env, jobject self, jobject trip) {
    MANAGER_OR();
    if (m->mode == NONE) return;
    TripData t = tripOrEmpty(env, trip);
    for (auto& entry : m->services) entry.second->calculate(t);
}

JNI_FN(TaxiService, jint, getPromoActionsCount)(JNIEnv* env, jobject self) {
    SERVICE_OR(0);
    return static_cast<jint>(s->promos.size());
}

// Promotions (under "Promotions"), offers (under "Offers"), then the service's own actions.
JNI_FN(TaxiService, jobject, getActionEntries)(JNIEnv* env, jobject self) {
    NATIVE_LOCK;
    auto s = serviceOf(env, self);
    jobject list = newArrayList(env);
    if (!s) return list;
    std::vector<Action> rows;
    for (const Action& a : s->promos) {
        if (rows.empty() || rows.back().type != a.type) {
            rows.push_back(Action{taeSection, a.type == taePromo ? "Promotions" : "Offers", "", "", ""});
        }
        rows.push_back(a);
    }
    rows.insert(rows.end(), s->actions.begin(), s->actions.end());
    for (const Action& a : rows) listAdd(env, list, newActionEntry(env, a));
    return list;
}

JNI_FN(TaxiService, jstring, getType)(JNIEnv* env, jobject self) {
    SERVICE_OR(toJava(env, ""));
    return toJava(env, s->type);
}

JNI_FN(TaxiService, jstring, getName)(JNIEnv* env, jobject self) {
    SERVICE_OR(toJava(env, ""));
    return toJava(env, s->name);
}

JNI_FN(TaxiService, jdouble, getPrice)(JNIEnv* env, jobject self) { SERVICE_OR(0); return s->currentPrice(); }

// Keeps the value of a user input entry (from loadCostBreakdownEntries) for later fares.
JNI_FN(TaxiService, void, entryUpdated)(JNIEnv* env, jobject self, jobject entry) {
    SERVICE_OR();
    auto e = entryOf(env, entry);
    if (!e) return;
    for (Input& in : s->tariff.inputs) {
        if (in.name == e->name) in.value = in.kind == Input::Bool ? (e->value > 0 ? 1 : 0) : e->value;
    }
}

JNI_FN(TaxiService, void, setCalculationMode)(JNIEnv* env, jobject self, jint mode) { SERVICE_OR(); s->mode = mode; }

JNI_FN(TaxiService, jdouble, calculateFare)(JNIEnv* env, jobject self, jobject trip) {
    SERVICE_OR(0);
    return s->calculate(tripOrEmpty(env, trip));
}
