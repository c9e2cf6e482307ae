/*
 * Holds an Alarm given at construction, or null with the no-argument constructor, and returns it
 * through getAlarm.
 */
package com.privenex.lockeye.config;

import com.privenex.lockeye.common.Alarm;

public class ConfigHolder {
    Alarm alarm;

    private boolean initialized;

    public ConfigHolder() {
        reset();
    }
    public ConfigHolder(Alarm alarm) {
        this.alarm = alarm;
        reset();
    }


    private void reset()
    {
        initialized = false;
    }




    public Alarm getAlarm()
    {
        return alarm;
    }


}
