/*
 * Collects metrics for one download group and turns them into JSON report bodies for the start,
 * in-progress, end and append-cancel states. newInstance binds the report to a GroupTask, links
 * each item task back to it and registers the orbit id with OkEventListener. appendSegment folds
 * finished appended segments into cached counters. getJson2Post picks the body by State:
 * getIngJsonObj layers status, DNS, connection, file, size, cost and speed data on top of
 * getStartJsonObj. saveSelf and eraseSelf keep a Base64 snapshot per orbit id in SpUtil, indexed
 * by a comma-joined id list.
 */
package com.dev.downloader.model;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备上报
 */
public class ReportInfo {
    private static final String TAG = ReportInfo.class.getSimpleName();
    private static final String REPORT_URL = "https://report.example/live";
    public static final long PERIOD_UPDATE_DELAY = 30 * 1000;
    /**
     * SpUtil key whose value is the comma-joined set of orbit ids that currently have a saved
     * snapshot; saveSelf and eraseSelf read and rewrite it.
     */
    public static final String KEY_STORE_IDS = "store_report_ids";

    /**
     * Set only by newInstance; its base config, task lists, counters and speed monitor are read
     * when building every report.
     */
    public GroupTask groupTask;

    /**
     * 公共设备信息
     */
    public String transid;
    public String udid;     //设备id
    /**
     * Copied from groupTask.orbitId in newInstance; it keys the OkEventListener connection data
     * and the snapshot stored by saveSelf.
     */
    public String orbit_id;

    /* 操作系统名称 */
    public String os_name;
    /* 操作系统版本 */
    public String os_ver;
    /* 设备型号 */
    public String mobile_type;
    /* 设备品牌 */
    public String mobile_brand;
    /* 设备厂商 */
    public String mobile_manufacturer;
    /* 时区 */
    public String timezone;
    /* 区域 */
    public String areazone;
    /* 网络类型 */
    public String network = "";
    /* 运营商 */
    public String network_isp = "";
    /* unisdk版本号 */
    public String unisdk_ver = "";
    /* app渠道 */
    public String app_channel = "";
    /* udt版本 */
    public String udt_ver;

    /**
     * 项目信息
     */
    public String project;   //当前项目id
    /**
     * Starts as the item task count from newInstance; getIngJsonObj later overwrites it with
     * current tasks plus cachedDlFiles.
     */
    public int dl_files;        //下载的文件个数
    /**
     * Starts as the sum of item task downFile sizes; getIngJsonObj later overwrites it with
     * cachedDlSizes plus current task sizes.
     */
    public long dl_sizes; //下载文件总大小(byte)
    public String dl_type;      //下载任务的类型
    public String dl_params_type;
    /**
     * -1 means no result yet; the end report turns -1 into 0, while the start object always sends
     * -1 whatever this holds.
     */
    public short status = -1;          //状态码  0成功， 其他失败
    public short testlog;      //测试log
    /**
     * Set by setReportUrlInConfig; when empty, getUrl falls back to the default address.
     */
    public String url;              //打点路径
    public String bundleid;
    public String appExtPath;
    public boolean is_mumu;

    /**
     * 0 means not yet marked; markStartIf writes it once, so later reports keep the first
     * timestamp.
     */
    private long dl_begin_time = 0;    // 开始下载时间(unix时间戳, 以秒为单位)

    /**
     * 网络丢失次数
     */
    public short network_lost = 0;
    /**
     * 网络切换次数
     */
    public short network_switch = 0;
    /**
     * app切换次数
     */
    public short app_switch = 0;
    /**
     * 下载失败重试次数
     */
    public short dl_retry = 0;

    /* cnt */
    public int localCheckTime = 0;
    public int localCheckCnt = 0;
    /**
     * Sum of TimeRecordUtil.getConsumedMilSec over each appended segment folded in by
     * appendSegment.
     */
    public int appendSegmentTime = 0;

    /*cache 增量部分被取消掉的值*/
    public int cachedDlFiles = 0;
    public long cachedDlSizes = 0;
    public long cachedBytesTransfer = 0;
    public long cachedBytesTotal = 0;

    /**
     * Entries joined with "|" by appendRangeTag; sent as ext_range_tag only when non-empty.
     */
    public StringBuilder rangeTag = new StringBuilder();

    /**
     * Created lazily by collect; while null, the pcdn count and sizes are left out of reports.
     */
    private PCDNInfo pcdnInfo = null;

    private ReportCostTimeModel reportCostTime;

    /**
     * Holds records from appended segments; getIngJsonObj copies it before adding the current
     * tasks, so building a report does not grow it.
     */
    public RtHttpCodeRecordInfo record = new RtHttpCodeRecordInfo();
    public CdnStatistics cdnStatistics = new CdnStatistics();

    /**
     * Instances come only from newInstance, which wires the group and task links.
     */
    private ReportInfo() {
        super();
    }

    /**
     * Needs non-null groupTask and groupTask.base. dl_params_type is the raw "type" string, which
     * optString gives as "" when absent. With two item tasks whose downFile sizes are 100 and 300,
     * dl_files is 2 and dl_sizes is 400.
     */
    public static ReportInfo newInstance(GroupTask groupTask, JSONObject jsonObject) {
        final ReportInfo ret = new ReportInfo();
        final BaseModel base = groupTask.base;
        ret.groupTask = groupTask;
        ret.orbit_id = groupTask.orbitId.value();
        // Connection timings gathered under this id are read back as connect_cost; only the end
        // report unregisters it.
        OkEventListener.getInstance().register(ret.orbit_id);

        ret.project = base.projectid;
        ret.dl_params_type = jsonObject.optString("type");
        ret.dl_type = base.type.value;
        ret.dl_sizes = 0;
        if (null != groupTask.itemTasks) {
            ret.dl_files = groupTask.itemTasks.size();
            for (ItemTask task : groupTask.itemTasks) {
                ret.dl_sizes += task.downFile.size();
                // Each task points back to this report as its groupReport.
                task.groupReport = ret;
            }
        } else
            ret.dl_files = 0;
        // 1 when debugging is open, otherwise 0.
        ret.testlog = (short) (DownloadManager.debugOpen() ? 1 : 0);
        // Supplies the file counts and costs that getIngJsonObj reads.
        ret.reportCostTime = new ReportCostTimeModel(ret);
        UniBaseUtil.setOnStart(ret);
        return ret;
    }

    /**
     * Adds the current appendedItemTasks to the cached counters and to record, so their values
     * stay in later reports. Only tasks with state 0 add bytesTotal: tasks with transfer 10 and
     * 20, totals 50 and 60, and states 0 and 1 add 30 to cachedBytesTransfer and 50 to
     * cachedBytesTotal. Calling it twice on the same collection counts the tasks twice.
     */
    public void appendSegment() {
        Collection<ItemTask> tasks = groupTask.appendedItemTasks;
        if (tasks != null && tasks.size() > 0) {
            cachedDlFiles += tasks.size();
            for (ItemTask task : tasks) {
                cachedDlSizes += task.downFile.size();
                cachedBytesTransfer += task.bytesTransfer;
                if (task.state == 0) {
                    cachedBytesTotal += task.bytesTotal;
                }
                record.append(task);
            }
            appendSegmentTime += TimeRecordUtil.getConsumedMilSec(groupTask.appendedItemTasks);
        }
    }

    /**
     * The dl_params block is skipped when groupTask or its base is null. putOpt drops null values,
     * so unset string fields are left out. On an exception the error is logged and the partly
     * filled object is returned.
     */
    private JSONObject getStartJsonObj() {
        JSONObject json = new JSONObject();
        try {
            // dl_params_xxx
            if (null != groupTask && null != groupTask.base) {
                final BaseModel base = groupTask.base;
                // Most values are turned into strings with + "". dl_scene and dl_http3 stay
                // numeric, and dl_http3 is 1 only when config, http3 and http3.enable are all
                // present and true.
                json.putOpt("dl_params_threadnum", base.threadnum + "")
                        .putOpt("dl_params_downloadid", base.downloadid + "")
                        .putOpt("dl_params_wifionly", base.wifionly + "")
                        .putOpt("dl_params_oversea", base.oversea + "")
                        .putOpt("dl_params_isrenew", base.isrenew + "")
                        .putOpt("dl_params_type", dl_params_type)
                        .putOpt("dl_params_logopen", base.logopen + "")
                        .putOpt("dl_params_configurl", base.configurl)
                        .putOpt("dl_params_network_timeout", base.networkTimeout + "")
                        .putOpt("dl_params_connect_timeout", base.connectTimeout + "")
                        .putOpt("dl_params_read_timeout", base.readTimeout + "")
                        .putOpt("dl_params_dns_timeout", base.dnsTimeout + "")
                        .putOpt("dl_params_priority", base.priority + "")
                        .putOpt("dl_params_rootpath", base.rootpath)
                        .putOpt("dl_params_rooturl", null == base.rooturi ? "" : base.rooturi + "")
                        .putOpt("dl_params_callback_interval", base.callbackInterval + "")
                        .putOpt("dl_params_retry", base.retry + "")
                        .putOpt("dl_params_rammode", base.rammode + "")
                        .putOpt("dl_params_ramlimit", base.ramlimit + "")
                        .putOpt("dl_params_env", base.env)
                        .putOpt("dl_params_needrefresh", base.needrefresh + "")
                        .putOpt("dl_params_callback_finish_filter", base.callbackFinishFilter + "")
                        .putOpt("dl_params_callback_finish_interval", base.callbackFinishInterval + "")
                        .putOpt("dl_params_callback_finish_count", base.callbackFinishCount + "")
                        .putOpt("dl_params_mergemode", base.mergemode + "")
                        .putOpt("dl_params_mergespace", base.mergespace + "")
                        .putOpt("dl_params_mergemax", base.mergemax + "")
                        .putOpt("dl_params_mergefile", base.mergefile + "")
                        .putOpt("dl_params_mergefileblock", base.mergefileblock + "")
                        .putOpt("dl_params_appendmode", base.appendmode + "")
                        .putOpt("dl_params_accept_encoding_type", base.acceptEncodingTypeRaw)
                        .putOpt("dl_options_netlimit", "" + base.netlimit)
                        .putOpt("dl_options_mode", GlobalOptions.mode.value)
                        .putOpt("dl_options_cache", GlobalOptions.cache2String(base.client))
                        .putOpt("dl_options_backgroundalive", GlobalOptions.kasEnable)
                        .putOpt("dl_appendoptions_netlimit", "" + GlobalOptions.getNetLimit("append"))
                        .putOpt("dl_appendoptions_cache", GlobalOptions.cache2String("append"))
                        .putOpt("dl_scene", base.appendmode ? 1 : 0)
                        .putOpt("dl_client", "" + base.client)
                        .putOpt("dl_http3", null == base.config
                                || null == base.config.http3
                                || !base.config.http3.enable ? 0 : 1)
                        .putOpt("dl_params_pcdn", base.pcdn ? "1" : "0")
                ;
            }
            // 其他信息
            json.putOpt("transid", transid)
                    .putOpt("udid", udid)
                    .putOpt("orbit_id", orbit_id)
                    .putOpt("os_name", os_name)
                    .putOpt("os_ver", os_ver)
                    .putOpt("mobile_type", mobile_type)
                    .putOpt("mobile_brand", mobile_brand)
                    .putOpt("mobile_manufacturer", mobile_manufacturer)
                    .putOpt("timezone", timezone)
                    .putOpt("areazone", areazone)
                    .putOpt("network", network)
                    .putOpt("network_isp", network_isp)
                    .putOpt("unisdk_ver", unisdk_ver)
                    .putOpt("app_channel", app_channel)
                    .putOpt("udt_ver", udt_ver)
                    .putOpt("project", project)
                    .putOpt("dl_files", dl_files)
                    .putOpt("dl_sizes", dl_sizes)
                    .putOpt("dl_type", dl_type)
                    .putOpt("status", -1)
                    .putOpt("testlog", testlog)
                    .putOpt("bundleid", bundleid)
                    .putOpt("app_es_path", appExtPath)
                    .putOpt("is_mumu", is_mumu)
            ;
            // network_proxy is 1 for a VPN, otherwise 2 for a Wi-Fi proxy, otherwise 0, so a VPN
            // combined with a Wi-Fi proxy reports 1.
            boolean wifiProxy = ConnectivityUtil.isWifiProxy();
            json.putOpt("network_proxy",
                    ConnectivityUtil.isVPN() ? 1 :
                            (wifiProxy ? 2 : 0));

            // The first object built fixes dl_begin, and every later report repeats that same
            // value.
            markStartIf();
            json.putOpt("dl_begin", dl_begin_time);
        } catch (Exception e) {
            LogUtil.e(TAG, "getStartJsonObj exception: " + e);
        }
        return json;
    }

    /**
     * The end report is the progress object with isEnd true; the 0 state code is ignored in that
     * branch.
     */
    private JSONObject getEndJsonObj() {
        return getIngJsonObj(true, 0);
    }

    //is end ：true ,代表的是最后的状态，否则为当前状态
    private JSONObject getIngJsonObj(boolean isEnd, int stateCode) {
        // Every progress and end report repeats all start fields, then overwrites status, dl_files
        // and dl_sizes. Any exception, including a null task collection, stops the remaining
        // fields from being added; the error is logged and the partial object is returned.
        JSONObject json = getStartJsonObj();
        try {
            if (isEnd) {
                // A failure code set before the end is kept; only an unset -1 becomes 0, and it is
                // also written back to the field.
                if (-1 == status) {
                    status = 0;
                }
                json.putOpt("status", status);
            } else {
                json.putOpt("status", stateCode);
            }

            /*收集信息汇总上报*/
            Collection<ItemTask> tasks = groupTask.base.appendmode ? groupTask.appendedItemTasks : groupTask.itemTasks;

            /* dns */
            Set<String> hosts = DnsRecords.getAllHosts();
            JSONObject dnsIp = new JSONObject();
            JSONObject dnsCost = new JSONObject();
            JSONObject resolveIp = new JSONObject();
            JSONObject resolveCost = new JSONObject();
            // Local DNS IPs are keyed by host, but their cost is keyed by the channel target when
            // Untitles gives a non-empty one. HTTP DNS IPs and costs are always keyed by host.
            for (String host : hosts) {
                DnsRecords.DnsRecordInfo info;
                // 本地dns
                info = DnsRecords.getLocal(host);
                if (null != info) {
                    JSONArray ips = new JSONArray();
                    for (String ip : info.ips) {
                        ips.put(ip);
                    }
                    dnsIp.putOpt(host, ips);

                    String channelTarget = Untitles.getChannelTarget(host);
                    if (TextUtils.isEmpty(channelTarget)) {
                        dnsCost.putOpt(host, info.time);
                    } else {
                        dnsCost.putOpt(channelTarget, info.time);
                    }
                }

                // httpdns
                info = DnsRecords.getHttpDns(host);
                if (null != info) {
                    JSONArray ips = new JSONArray();
                    for (String ip : info.ips) {
                        ips.put(ip);
                    }
                    resolveIp.putOpt(host, ips);
                    resolveCost.putOpt(host, info.time);
                }
            }
            json.putOpt("localdns_ips", dnsIp);
            json.putOpt("localdns_cost", dnsCost);
            json.putOpt("resolve_ips", resolveIp);
            json.putOpt("resolve_cost", resolveCost);
            hosts.clear();

            json.putOpt("connect_cost", OkEventListener.getInstance().get(orbit_id));
            // Progress reports leave the registration in place so connection data keeps building;
            // only the end report removes it.
            if (isEnd) {
                OkEventListener.getInstance().unregister(orbit_id);
            }

            json.putOpt("network_lost", network_lost);
            json.putOpt("network_switch", network_switch);
            json.putOpt("app_switch", app_switch);
            json.putOpt("dl_retry", dl_retry);

            //dl_job_files
            RtHttpCodeRecordInfo localRecord = new RtHttpCodeRecordInfo(record);

            JSONObject filesCnt = new JSONObject();
            // Index 0 is the total file count and index 1 the transferred count.
            int[] fileCounts = reportCostTime.getFilesCnt();
            filesCnt.putOpt("total", fileCounts[0]);
            filesCnt.putOpt("transfer", fileCounts[1]);
            if (cdnStatistics != null) {
                cdnStatistics.getCountIntoJson(filesCnt);
            }
            if (null != pcdnInfo) {
                filesCnt.putOpt("pcdn", pcdnInfo.pcdnCnt);
            }
            json.putOpt("dl_job_files", filesCnt);

            //dl_job_sizes
            JSONObject filesSize = new JSONObject();
            // Both totals start from the cached appended segment values. The loop then adds every
            // task's bytesTransfer, but adds bytesRead only for tasks with state 0.
            long transferTotal = cachedBytesTransfer,
                    total = cachedBytesTotal;

            // tasks is appendedItemTasks in append mode and itemTasks otherwise.
            for (ItemTask task : tasks) {
                transferTotal += task.bytesTransfer;
                if (task.state == 0) {
                    total += task.bytesRead;
                }
                //加入纪录
                localRecord.append(task);
            }

            filesSize.putOpt("transfer", transferTotal);
            filesSize.putOpt("total", total);
            if (null != cdnStatistics) {
                cdnStatistics.getSizeIntoJson(filesSize);
            }
            if (null != pcdnInfo) {
                filesSize.putOpt("pcdn", pcdnInfo.pcdnSize);
                filesSize.putOpt("cdn", pcdnInfo.cdnSize);
            }
            json.putOpt("dl_job_sizes", filesSize);

            //pcdn
            json.putOpt("pcdn_ver", XyVodPlugin.getInstance().version());

            //dl_job_cost
            long[] costs = reportCostTime.getCost();
            long totalTime = costs[0];
            long transferTime = costs[1];
            JSONObject cost = new JSONObject();
            cost.putOpt("total", totalTime);
            cost.putOpt("transfer", transferTime);
            json.putOpt("dl_job_cost", cost);

            //dl_job_speed
            JSONObject speed = new JSONObject();
            // Bytes times 1000 divided by the cost. A cost of 0 or less gives 0, and Math.max
            // keeps the result from going negative. For example, 5,000,000 bytes over a cost of
            // 2,500 gives 2,000,000.
            speed.putOpt("transfer", Math.max(0, transferTime <= 0 ?
                    0 : transferTotal * 1000 / transferTime));
            speed.putOpt("total", Math.max(0, totalTime <= 0 ?
                    0 : total * 1000 / totalTime));
            json.putOpt("dl_job_speed", speed);

            /* 文件个数与总大小 */
            dl_files = tasks.size() + cachedDlFiles;
            // The count and size are stored back in their fields, so later reads see the current
            // values. complete_rate is finished minus failed over dl_files, or 0 when there are no
            // files.
            json.putOpt("dl_files", dl_files);

            dl_sizes = cachedDlSizes;
            for (ItemTask task : tasks) {
                dl_sizes += task.downFile.size();
            }
            json.putOpt("dl_sizes", dl_sizes);
            /* 平均文件大小 */
            if (dl_files > 0 && dl_sizes > 0) {
                // Integer division: 1000 bytes over 3 files gives 333.
                long averageSize = dl_sizes / dl_files;
                json.putOpt("dl_average_size", averageSize);
            }

            //完成率
            json.put("complete_rate", Untitles.get2(dl_files <= 0 ? 0F :
                    ((float) (groupTask.finishCnt.get() - groupTask.failCnt.get())) / dl_files));

            /* 记录的数据 */
            localRecord.appendResult(json);

            //其他
            json.putOpt("dl_now", System.currentTimeMillis() / 1000);

            // Added only when non-null.
            JSONArray dnsError = HttpDnsFailure.getInstance().getAllAndDel();
            if (null != dnsError) {
                json.putOpt("resolve_error", dnsError);    // httpdns 解析失败
            }
            if (groupTask != null) {
                // Adds the speed_num bucket counts once the monitor has completed at least one
                // window.
                groupTask.speedMonitor.appendResults(json);
            }

            if (rangeTag.length() > 0) {
                json.putOpt("ext_range_tag", rangeTag.toString());
            }

        } catch (Exception e) {
            // The error is logged and whatever was added before it is still returned.
            LogUtil.e(TAG, "getEndJsonObj exception: " + e);
        }
        return json;
    }

    public String getAppendCancelJson() {
        return getJson2Post(State.AppendCancel);
    }

    /**
     * Start gives the start object, End the end object, Ing a progress object with the InTheMiddle
     * code, and AppendCancel one with the JobCancel code. A null result becomes an empty object,
     * so the returned string is never null.
     */
    public String getJson2Post(State state) {
        JSONObject json = null;
        switch (state) {
            case Start:
                json = getStartJsonObj();
                break;
            case End:
                json = getEndJsonObj();
                break;
            case Ing:
                json = getIngJsonObj(false, ErrorState.InTheMiddle.code);
                break;
            case AppendCancel:
                json = getIngJsonObj(false, ErrorState.JobCancel.code);
                break;
        }
        if (null == json) {
            json = new JSONObject();
        }
        return json.toString();
    }

    /**
     * Keeps the first recorded begin time, in seconds; later calls do nothing once the field is
     * non-zero.
     */
    public void markStartIf() {
        if (0L == dl_begin_time) {
            dl_begin_time = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * When groupTask is set, REPORT_URL is passed through Untitles.getUrl with the oversea flag,
     * so groupTask.base must be non-null.
     */
    private String getDefaultUrl() {
        return (null != groupTask) ? Untitles.getUrl(groupTask.base.oversea, REPORT_URL) : REPORT_URL;
    }

    public void setReportUrlInConfig(String reportUrl) {
        url = reportUrl;
    }

    /**
     * A configured URL wins; null or "" falls back to the default.
     */
    public String getUrl() {
        return TextUtils.isEmpty(url) ? getDefaultUrl() : url;
    }

    public enum State {
        Start,
        End,
        Ing,
        AppendCancel        // 增量下载被取消
    }

    /**
     * Each call counts one pcdn request and adds both sizes: calls with (10, 5) and (20, 0) give a
     * count of 2, a pcdn size of 30 and a cdn size of 5.
     */
    public void collect(long pcdnSize, long cdnSize) {
        if (null == pcdnInfo) {
            pcdnInfo = new PCDNInfo();
        }
        pcdnInfo.pcdnCnt++;
        pcdnInfo.pcdnSize += pcdnSize;
        pcdnInfo.cdnSize += cdnSize;
    }

    /**
     * Running pcdn totals, filled only through collect.
     */
    static class PCDNInfo {
        int pcdnCnt = 0;    // pcdn请求总次数
        long pcdnSize = 0;  // pcdn请求总大小
        long cdnSize = 0;   // cdn请求总大小
    }

    /**
     * ids 列表转 set
     *
     * @param ids 多个id以","分割
     * @return id 集合
     */
    public static Set<String> idToSet(String ids) {
        // Empty pieces are dropped and repeats merge, so "a,,b,a" gives {a, b}; null gives an
        // empty set.
        Set<String> ret = new HashSet<>();
        if (null == ids) return ret;
        String[] vals = ids.split(",");
        for (String val : vals) {
            if (!TextUtils.isEmpty(val)) {
                ret.add(val);
            }
        }
        return ret;
    }

    /**
     * ids 列表转 string
     *
     * @return 多个id以","分割
     */
    public static String idToString(Set<String> ids) {
        // Output order follows HashSet iteration, so it is unspecified; null or empty input gives
        // "".
        StringBuilder sb = new StringBuilder();
        if (null != ids && !ids.isEmpty()) {
            for (String val : ids) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(val);
            }
        }
        return sb.toString();
    }

    /**
     * StringBuilder.append(Object) writes null as "null"; appending 1 and then "a" gives "1|a".
     */
    public void appendRangeTag(Object obj) {
        if (rangeTag.length() > 0) {
            rangeTag.append("|");
        }
        rangeTag.append(obj);
    }

    /**
     * Adds this orbit id to the stored index (a set, so saving twice keeps one entry). It stores a
     * progress object with the target URL under "__target_url", encoded as Base64 without line
     * breaks from the platform-default-charset bytes. Errors are logged and nothing is stored.
     */
    public void saveSelf() {
        Set<String> ids = idToSet(SpUtil.getString(KEY_STORE_IDS, ""));
        String key = this.orbit_id;
        ids.add(key);
        try {
            JSONObject json = getIngJsonObj(false, ErrorState.InTheMiddle.code);
            json.putOpt("__target_url", getUrl());  // 存url
            String value = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
            SpUtil.append(key, value, KEY_STORE_IDS, idToString(ids));
            LogUtil.i(TAG, "report save");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "saveSelf: " + e);
        }
    }

    /**
     * Removes the id from the index and passes null as the value for this orbit id's key.
     */
    public void eraseSelf() {
        Set<String> ids = idToSet(SpUtil.getString(KEY_STORE_IDS, ""));
        String key = this.orbit_id;
        ids.remove(key);
        SpUtil.append(key, null, KEY_STORE_IDS, idToString(ids));
        LogUtil.i(TAG, "report erase");
    }

    /**
     * Clears only the appended-segment state and record; network counters, pcdnInfo, rangeTag and
     * dl_begin_time are kept.
     */
    public void resetOnAppendCancel() {
        localCheckCnt = 0;
        localCheckTime = 0;
        appendSegmentTime = 0;
        cachedBytesTransfer = 0;
        cachedBytesTotal = 0;
        cachedDlFiles = 0;
        cachedDlSizes = 0;
        record.clear();
    }

}
