package hc.service;

import hc.service.CollectInfo;
import hc.service.CommandInfo;

/** Callback the launcher's service calls with what it collected. */
interface IDeviListener {
    void onCollectInfo(in CollectInfo collectInfo, in CommandInfo lastCommandInfo);
}
