// What other native parts read from the Warehouse.
#pragma once

#include <vector>

// LiveDataItem.type of a location fix, as MainActivity stores them.
const int LIVE_ITEM_FIX = 1;

// The times of the stored waiting marks (Warehouse.setLiveWaiting).
std::vector<double> warehouseWaitingMarks();
