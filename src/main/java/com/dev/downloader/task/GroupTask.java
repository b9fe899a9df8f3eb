/*
 * One download job. It holds the job's settings, its item and appended tasks, atomic finish and
 * fail counts, and a speed monitor set up from the job's PCDN config, client and type. The OrbitId
 * is generated when the group is built and stays fixed for the group's life.
 */
package com.dev.downloader.task;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.SpeedMonitorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A download job: its item tasks, the segments appended to it and its counters.
 */
public class GroupTask {
    public final BaseModel base;
    public final OrbitId orbitId = new OrbitId();
    public final List<ItemTask> itemTasks = new ArrayList<>();
    /**
     * ReportCostTimeModel counts these instead of itemTasks when appendmode is on.
     */
    public final List<ItemTask> appendedItemTasks = new ArrayList<>();
    public final AtomicInteger finishCnt = new AtomicInteger();
    public final AtomicInteger failCnt = new AtomicInteger();
    public final SpeedMonitorModel speedMonitor = new SpeedMonitorModel();

    public GroupTask(BaseModel base) {
        this.base = base;
        // A job without config passes null PCDN settings. The last argument is true only for
        // list-type jobs.
        speedMonitor.setThreshold(null == base.config ? null : base.config.pcdn, base.client,
                BaseModel.Type.List == base.type);
    }

    /**
     * The group's unique id, made once.
     */
    public static class OrbitId {
        /**
         * A random UUID string, made once per group.
         */
        private final String value = UUID.randomUUID().toString();

        public String value() {
            return value;
        }
    }
}
