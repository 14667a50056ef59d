/*
 * Front object of the log center: it assembles a LogClient with logcat and file log sinks, applies
 * default levels, and fans each log call out to the built-in logcat log and main file log. The
 * constructor must run first, then initialize. The constructor builds the sinks, preference store,
 * transaction flow and receiver. Initialize supplies the Context, saves default levels, creates
 * the ActionConfiguration, registers the receiver and starts the hourly alarm. Level changes,
 * uploads and the hourly switch are not applied directly but sent as broadcasts on actions from
 * the ActionConfiguration, so these methods do nothing before initialize. Periodic and specific
 * upload settings are stored through LogCenterPreference.
 */
package com.baidu.hi.plugin.logcenter;

import android.content.Context;
import android.content.Intent;

import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.HiLog;
import com.baidu.hi.plugin.logcenter.log.ILog;
import com.baidu.hi.plugin.logcenter.log.LogClient;
import com.baidu.hi.plugin.logcenter.log.LogConstant;
import com.baidu.hi.plugin.logcenter.log.LogcatLog;
import com.baidu.hi.plugin.logcenter.transaction.TransactionFlow;
import com.baidu.hi.plugin.logcenter.utils.BroadcastSendUtil;
import com.baidu.hi.plugin.logcenter.utils.DateUtil;

public class LogCenter {

    /**
     * 日志中心配置
     */
    private LogCenterConfiguration configuration;

    /**
     * 日志客户端
     */
    private LogClient logClient;

    /**
     * 日志Action
     */
    private ActionConfiguration actionConfiguration;

    /**
     * 日志环境
     */
    private Context context;

    /**
     * 文件日志
     */
    private FileLog fileLog;

    /**
     * Logcat日志
     */
    private LogcatLog logcatLog;

    /**
     * 日志中心网络处理
     */
    private TransactionFlow transactionFlow;

    /**
     * 日志参数配置
     */
    private LogCenterPreference preference;

    /**
     * 日志Receiver
     */
    private LogCenterBroadcastReceiver receiver;

    /**
     * 日志中心构造器函数
     *
     * @param configuration 配置
     * @param iLogCenter 日志扩展类
     */
    public LogCenter(LogCenterConfiguration configuration, ILogCenter iLogCenter) {
        // A null configuration or extension leaves every field null, and the failure is passed
        // only to DebugLogUtil, which emits nothing; the log methods then skip both sinks through
        // their null checks.
        if (configuration != null) {
            if (iLogCenter != null) {
                DebugLogUtil.i("LogCenter new a logCenter object. " + iLogCenter.getClass().getSimpleName() + android.os.Process.myPid());

                this.configuration = configuration;

                //preinitialize
                this.preference = new LogCenterPreference();

                //1. init log client
                this.logClient = new LogClient();
                this.logClient.initialize();

                //2. new logcat, add to client
                logcatLog = new LogcatLog(configuration.logNeedFormat);
                // The built-in logcat log is added first, then any extra logcat logs from the
                // extension; only the built-in one receives calls made through this class's d, i,
                // w, e, v and wtf methods.
                this.logClient.addLogcat(logcatLog);
                this.logClient.addLogcats(iLogCenter.addLogcats());

                //3. new file log, add to client
                if (configuration.logName != null) {
                    // Both branches create a HiLog, so the main file log is always a HiLog;
                    // without a configured name it falls back to .mainprocess.txt.
                    this.fileLog = new HiLog(configuration.logFilePath, configuration.logName, configuration.logClearTime, configuration.logNeedFormat);
                } else {
                    this.fileLog = new HiLog(configuration.logFilePath, ".mainprocess.txt", configuration.logClearTime, configuration.logNeedFormat);
                }
                this.logClient.addFileLog(this.fileLog);
                // Extension file logs get the same path, clear time and format flag as the main
                // one, but log calls here write only to the main one.
                this.logClient.addFileLogs(iLogCenter.addFileLogs(configuration.logFilePath, configuration.logClearTime, configuration.logNeedFormat));

                //4. init default level
                int defaultLogcatLevel = 0;
                int defaultFileLogLevel = 0;
                // Configuration is known to be non-null here. A level of zero or below falls back
                // to 16 for each sink on its own. Example: a logcat level of 0 becomes 16, while a
                // file level of 8 stays 8.
                if (getLogConfiguration() != null) {
                    defaultLogcatLevel = getLogConfiguration().defaultLogcatLevel.getLevel();
                    defaultFileLogLevel = getLogConfiguration().defaultFileLogLevel.getLevel();
                }
                if (defaultLogcatLevel <= 0) {
                    defaultLogcatLevel = 16;
                }
                if (defaultFileLogLevel <= 0) {
                    defaultFileLogLevel = 16;
                }

                // initialize repeats the same fallback and also saves the results, so a change to
                // the default of 16 has to be made in both places.
                if (getLogClient() != null) {
                    getLogClient().setLogLevel(defaultLogcatLevel, defaultFileLogLevel);
                }

                //5. re schedule file log
                getLogClient().rescheduleFileLog();

                //transaction flow for file log
                this.transactionFlow = new TransactionFlow(this);


                // TransactionFlow and the receiver both keep a reference to this object; the
                // receiver is only registered later in initialize, once a Context exists.
                this.receiver = new LogCenterBroadcastReceiver(this);

            } else {
                DebugLogUtil.e("new LogCenter", new NullPointerException("ILogCenter is null."));
            }
        } else {
            DebugLogUtil.e("new LogCenter", new NullPointerException("LogCenterConfiguration is null."));
        }
    }

    /**
     * 初始化阶段
     *
     * @param context  上下文
     * @param implClass 子类
     */
    public void initialize(Context context, Class<?> implClass) {
        // The context is stored and passed on to the main file log before the null check, so a
        // null context is still set before the exception is thrown.
        this.setContext(context);
        if (this.getContext() != null) {
            if (implClass != null) {
                DebugLogUtil.i("LogCenter start to initialize... " + implClass.getName() + android.os.Process.myPid());

                //1. log level
                int defaultLogcatLevel = 0;
                int defaultFileLogLevel = 0;
                if (getLogConfiguration() != null) {
                    // Same fallback as in the constructor: values of zero or below become 16
                    // before they are saved.
                    defaultLogcatLevel = getLogConfiguration().defaultLogcatLevel.getLevel();
                    defaultFileLogLevel = getLogConfiguration().defaultFileLogLevel.getLevel();
                }
                if (defaultLogcatLevel <= 0) {
                    defaultLogcatLevel = 16;
                }
                if (defaultFileLogLevel <= 0) {
                    defaultFileLogLevel = 16;
                }

                //2. init preference
                if (getLogPreference() != null) {
                    // The preference store is set up with the implementation class's full name and
                    // must be initialized before the saves that follow.
                    getLogPreference().initialize(this.getContext(), implClass.getName());
                    //3. save default level
                    getLogPreference().save(LogCenterPreference.PreferenceKey.DEFAULT_LOGCAT_LEVEL, defaultLogcatLevel);
                    getLogPreference().save(LogCenterPreference.PreferenceKey.DEFAULT_FILELOG_LEVEL, defaultFileLogLevel);
                }

                //4. init action configuration
                actionConfiguration = new ActionConfiguration(this.getContext(), implClass);

                //5. init receiver
                if (getLogReceiver() != null) {
                    // Registered after the action configuration exists, and unregistered in
                    // finalize. The first hourly alarm is then set for the top of the next hour.
                    getLogReceiver().registerReceiver(this.getContext());
                }

                //6. init alarm
                LogCenterAlarmer.initAlarm(getContext(), getActionConfiguration());
            } else {
                // Thrown only after the context has already been stored and registered with the
                // file log, so those steps are not rolled back.
                throw new NullPointerException("ImplClass is null.");
            }
        } else {
            throw new NullPointerException("Context is null.");
        }
    }

    /**
     * 自定义日志级别
     *
     * @param logLevel 级别
     * @param fileLogLevel 文件级别
     */
    public void setLogLevel(LogCenterLevel logLevel, LogCenterLevel fileLogLevel) {
        // Applied at once on the client, unlike changeLogLevel, which goes through a broadcast;
        // both arguments must be non-null.
        if (getLogClient() != null) {
            getLogClient().setLogLevel(logLevel.getLevel(), fileLogLevel.getLevel());
        }
    }

    /**
     * 自定义logcat日志级别
     *
     * @param logLevel 级别
     */
    public void setLogcatLevel(LogCenterLevel logLevel) {
        if (getLogClient() != null) {
            getLogClient().setLogcatLevel(logLevel.getLevel());
        }
    }

    /**
     * 自定义FileLog日志级别
     *
     * @param fileLogLevel 级别
     */
    public void setFileLogLevel(LogCenterLevel fileLogLevel) {
        if (getLogClient() != null) {
            getLogClient().setFileLogLevel(fileLogLevel.getLevel());
        }
    }

    /**
     * 获取日志环境
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置日志环境
     *
     * @param context 上下文
     */
    public void setContext(Context context) {
        // Forwarded only to the main file log; extension file logs held by the client do not
        // receive the context here.
        this.context = context;
        if (this.fileLog != null) {
            fileLog.setContext(context);
        }
    }

    /**
     * 获取日志配置
     */
    public LogCenterConfiguration getLogConfiguration() {
        return configuration;
    }

    /**
     * 获取日志Action配置
     */
    public ActionConfiguration getActionConfiguration() {
        return actionConfiguration;
    }

    /**
     * 获取日志客户端配置
     */
    public LogClient getLogClient() {
        return logClient;
    }

    /**
     * 获取日志广播接受者
     */
    public LogCenterBroadcastReceiver getLogReceiver() {
        return receiver;
    }

    /**
     * 获取文件日志
     */
    public ILog getFileLog() {
        return fileLog;
    }

    /**
     * 获取Logcat日志
     */
    public ILog getLogcatLog() {
        return logcatLog;
    }

    /**
     * 获取日志中心网络处理
     */
    public TransactionFlow getTransactionFlow() {
        return transactionFlow;
    }

    /*---------------------------------- preference -----------------------------------*/

    /**
     * 获取日志中心参数设置
     */
    public LogCenterPreference getLogPreference() {
        return preference;
    }

    /*---------------------------------------------------------------------------------*/

    /*---------------------------- configuration about logcat -------------------------*/

    /**
     * 动态修改logcat级别
     *
     * @param logLevel            日志级别
     * @param delayStartUpInDays, 持续时间
     */
    public void changeLogcatLevel(final LogCenterLevel logLevel, final int delayStartUpInDays) {
        // The change is asynchronous: the level goes out as extra lln and the duration in days as
        // dn, to whatever receiver handles the logcat reschedule action.
        if (getContext() != null && getActionConfiguration() != null) {
            Intent intent = new Intent(getActionConfiguration().ACTION_LOGCAT_RESCHEDULE_LEVEL);
            intent.putExtra("lln", logLevel.getLevel());
            intent.putExtra("dn", delayStartUpInDays);

            BroadcastSendUtil.sendBroadcast(this.getContext(), intent);
        }
    }

    /*---------------------------------------------------------------------------------*/

    /*---------------------------- configuration about filelog ------------------------*/

    /**
     * 动态修改日志级别
     *
     * @param fileLevel            文件日志级别
     * @param delayStartUpInDays, 持续时间
     * @param username  用户名
     */
    public void changeFileLogLevel(final LogCenterLevel fileLevel, final int delayStartUpInDays, final String username) {
        if (getContext() != null && getActionConfiguration() != null) {
            Intent changeLogIntent = new Intent(this.getActionConfiguration().ACTION_FILELOG_RESCHEDULE_LEVEL);
            changeLogIntent.putExtra("fln", fileLevel.getLevel());
            changeLogIntent.putExtra("dn", delayStartUpInDays);
            // The username extra un is added only when it is non-empty, so a receiver sees it as
            // absent rather than empty.
            if (username != null && username.length() > 0) {
                changeLogIntent.putExtra("un", username);
            }

            BroadcastSendUtil.sendBroadcast(this.getContext(), changeLogIntent);
        }
    }

    /**
     * 上传文件日志
     *
     * @param isForceUpload       是否强制上传
     * @param startTimestampInDays 起始上传时间节点
     * @param endTimestampInDays   结束上传时间节点
     * @param username 用户名
     * @param keyname 标示名
     */
    public void uploadFileLog(final boolean isForceUpload, final int startTimestampInDays, final int endTimestampInDays, final String username, String keyname) {
        if (getContext() != null && getActionConfiguration() != null) {
            // Both day values must be positive or no broadcast is sent. Example: start 0 and end 3
            // sends nothing. Username and key name are added unchecked and may be null.
            if (startTimestampInDays > 0 && endTimestampInDays > 0) {
                Intent uploadLogIntent = new Intent(this.getActionConfiguration().ACTION_UPLOAD_FILE);
                uploadLogIntent.putExtra("is_force", isForceUpload);
                uploadLogIntent.putExtra("sn", startTimestampInDays);
                uploadLogIntent.putExtra("en", endTimestampInDays);
                uploadLogIntent.putExtra("un", username);
                uploadLogIntent.putExtra("kn", keyname);

                BroadcastSendUtil.sendBroadcast(this.getContext(), uploadLogIntent);
            }
        }
    }

    /**
     * 获取当前Logcat级别
     */
    public LogCenterLevel getLogcatLevel() {
        if (getLogClient() != null) {
            // The client's raw int level is turned back into a LogCenterLevel; without a client,
            // the result is whatever parse returns for 0.
            return LogCenterLevel.parse(getLogClient().getLogcatLevel());
        }
        return LogCenterLevel.parse(0);
    }

    /**
     * 获取当前FileLog级别
     */
    public LogCenterLevel getFileLogLevel() {
        if ( getLogClient() != null) {
            return LogCenterLevel.parse(getLogClient().getFileLogLevel());
        }
        return LogCenterLevel.parse(0);
    }

    /*------------------
     *是否在控制台输出log
     * ------------------*/
    public void setConsoleLogOpen(boolean isOpen) {
        // Walks every logcat log the client holds, extension ones included, not just the built-in
        // sink; logClient must be non-null.
        for (LogcatLog log : logClient.logcatLogList) {
            log.setConsoleLogOpen(isOpen);
        }
    }


    /**
     * file log设置定时上传策略的接口
     * @param enable 是否启动定时上传策略
     * @param time     上报的时间间隔，time <= 0 时会自动禁用该策略
     * @param uploadUrl 期望上传的URL
     * @param logPeriodicUpload 日志的上传变量
     */
    public void enablePeriodicUpload(boolean enable, int time, String uploadUrl, FileLog logPeriodicUpload) {
        if (getLogPreference() != null) {
            // Periodic upload is enabled only when enable is true, time is positive and the URL is
            // non-empty. Any other combination clears duration, URL and start, and sets the given
            // file log back to normal upload.
            if(enable && time > 0 && uploadUrl != null && uploadUrl.length() > 0) {
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_DURATION, time);
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_URL, uploadUrl);
                // start from this moment
                if( "".equals (getLogPreference().getString (LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_START) ) ) {
                    getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_START, DateUtil.getNowDateTime());
                }
                if (logPeriodicUpload != null) {
                    // The upload type is changed only on the file log passed in, which need not be
                    // the main file log.
                    logPeriodicUpload.setUploadType(LogConstant.UPLOAD_TYPE.PERIODIC);
                }
            }
            else {
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_DURATION, 0);
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_URL, null);
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_START, 0);
                if (logPeriodicUpload != null) {
                    logPeriodicUpload.setUploadType(LogConstant.UPLOAD_TYPE.NORMAL);
                }
            }
        }
    }

    /**
     *
     * file log设置特定上传策略接口
     * @param enable 是否启用特定上传策略
     * @param uploadUrl 期望使用的上传的URL
     */
    public void enableSpecificUpload(boolean enable, String uploadUrl) {
        if (getLogPreference() != null) {
            // Disabling clears the URL. Enabling with a null or empty URL changes nothing, so any
            // earlier URL stays in place.
            if(!enable) {
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_URL, null);
            }
            else if (uploadUrl != null && uploadUrl.length() > 0) {
                getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_URL, uploadUrl);
            }
        }
    }

    /**
     * Sends both levels in one broadcast on the combined action, with the same lln, fln and dn
     * keys the single-level methods use.
     */
    public void changeLogLevel(LogCenterLevel logLevel, LogCenterLevel fileLevel, final int delayStartUpInDays) {
        if (getContext() != null && getActionConfiguration() != null) {
            Intent changeLogIntent = new Intent(this.getActionConfiguration().ACTION_LOG_RESCHEDULE_LEVEL);
            changeLogIntent.putExtra("lln", logLevel.getLevel());
            changeLogIntent.putExtra("fln", fileLevel.getLevel());
            changeLogIntent.putExtra("dn", delayStartUpInDays);

            BroadcastSendUtil.sendBroadcast(this.getContext(), changeLogIntent);
        }
    }

    /**
     * 发送整点切换广播
     */
    public void changeTime() {
        // Fires the hourly switch now by broadcasting the same action the hourly alarm sends.
        if (getContext() != null && getActionConfiguration() != null) {
            Intent changeLogIntent = new Intent(this.getActionConfiguration().ACTION_HOURLY_ALARM);
            BroadcastSendUtil.sendBroadcast(this.getContext(), changeLogIntent);
        }
    }

    /*---------------------------------------------------------------------------------*/


    /*-------------------------- logcat call method -----------------------------------*/
    /*
     *
     * 写日志debug方式，logcat与文件日志分别使用各自的tag和内容
     */
    public void d(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg) {
        // In the four- and five-argument forms, logcat and file output carry separate tags and
        // text. Each sink is checked on its own, so a missing sink does not stop the other.
        if (getLogcatLog() != null) {
            getLogcatLog().d(logcatTag, logcatMsg);
        }
        if (getFileLog() != null) {
            getFileLog().d(fileLogTag, fileLogMsg);
        }
    }

    /*
     *
     * 写日志debug方式，logcat与文件日志分别使用各自的tag和内容
     */
    public void d(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg, Throwable tr) {
        if (getLogcatLog() != null) {
            // The throwable goes to both sinks along with each sink's own tag and message.
            getLogcatLog().d(logcatTag, logcatMsg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().d(fileLogTag, fileLogMsg, tr);
        }
    }

    /*
     *
     * 写入info信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void i(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg) {
        if (getLogcatLog() != null) {
            getLogcatLog().i(logcatTag, logcatMsg);
        }
        if (getFileLog() != null) {
            getFileLog().i(fileLogTag, fileLogMsg);
        }
    }

    /*
     *
     * 写入info信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void i(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().i(logcatTag, logcatMsg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().i(fileLogTag, fileLogMsg, tr);
        }
    }

    /*
     *
     * 写入warn信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void w(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg) {
        if (getLogcatLog() != null) {
            getLogcatLog().w(logcatTag, logcatMsg);
        }
        if (getFileLog() != null) {
            getFileLog().w(fileLogTag, fileLogMsg);
        }
    }

    /*
     *
     * 写入warn信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void w(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().w(logcatTag, logcatMsg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().w(fileLogTag, fileLogMsg, tr);
        }
    }

    /*
     *
     * 写入error信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void e(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg) {
        if (getLogcatLog() != null) {
            getLogcatLog().e(logcatTag, logcatMsg);
        }
        if (getFileLog() != null) {
            getFileLog().e(fileLogTag, fileLogMsg);
        }
    }

    /*
     *
     * 写入error信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void e(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().e(logcatTag, logcatMsg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().e(fileLogTag, fileLogMsg, tr);
        }
    }

    /*
     *
     * 写入verbose信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void v(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg) {
        if (getLogcatLog() != null) {
            getLogcatLog().v(logcatTag, logcatMsg);
        }
        if (getFileLog() != null) {
            getFileLog().v(fileLogTag, fileLogMsg);
        }
    }

    /*
     *
     * 写入verbose信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void v(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().v(logcatTag, logcatMsg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().v(fileLogTag, fileLogMsg, tr);
        }
    }

    /*
     *
     * 写入wtf信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void wtf(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg) {
        if (getLogcatLog() != null) {
            getLogcatLog().wtf(logcatTag, logcatMsg);
        }
        if (getFileLog() != null) {
            getFileLog().wtf(fileLogTag, fileLogMsg);
        }
    }

    /*
     *
     * 写入wtf信息，logcat与文件日志分别使用各自的tag和内容
     */
    public void wtf(String logcatTag, String logcatMsg, String fileLogTag, String fileLogMsg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().wtf(logcatTag, logcatMsg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().wtf(fileLogTag, fileLogMsg, tr);
        }
    }

    /**
     * In the two- and three-argument forms, the same tag and message go to both the built-in
     * logcat log and the main file log.
     */
    public void d(String tag, String msg) {
        if (getLogcatLog() != null) {
            getLogcatLog().d(tag, msg);
        }
        if (getFileLog() != null) {
            getFileLog().d(tag, msg);
        }
    }

    public void d(String tag, String msg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().d(tag, msg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().d(tag, msg, tr);
        }
    }

    public void i(String tag, String msg) {
        if (getLogcatLog() != null) {
            getLogcatLog().i(tag, msg);
        }
        if (getFileLog() != null) {
            getFileLog().i(tag, msg);
        }
    }

    public void i(String tag, String msg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().i(tag, msg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().i(tag, msg, tr);
        }
    }

    public void w(String tag, String msg) {
        if (getLogcatLog() != null) {
            getLogcatLog().w(tag, msg);
        }
        if (getFileLog() != null) {
            getFileLog().w(tag, msg);
        }
    }

    public void w(String tag, String msg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().w(tag, msg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().w(tag, msg, tr);
        }
    }

    public void e(String tag, String msg) {
        if (getLogcatLog() != null) {
            getLogcatLog().e(tag, msg);
        }
        if (getFileLog() != null) {
            getFileLog().e(tag, msg);
        }
    }

    public void e(String tag, String msg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().e(tag, msg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().e(tag, msg, tr);
        }
    }

    public void v(String tag, String msg) {
        if (getLogcatLog() != null) {
            getLogcatLog().v(tag, msg);
        }
        if (getFileLog() != null) {
            getFileLog().v(tag, msg);
        }
    }

    /**
     * Verbose output is still filtered by each sink's level set through the client; this method
     * does no filtering itself.
     */
    public void v(String tag, String msg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().v(tag, msg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().v(tag, msg, tr);
        }
    }

    public void wtf(String tag, String msg) {
        if (getLogcatLog() != null) {
            getLogcatLog().wtf(tag, msg);
        }
        if (getFileLog() != null) {
            getFileLog().wtf(tag, msg);
        }
    }

    public void wtf(String tag, String msg, Throwable tr) {
        if (getLogcatLog() != null) {
            getLogcatLog().wtf(tag, msg, tr);
        }
        if (getFileLog() != null) {
            getFileLog().wtf(tag, msg, tr);
        }
    }

    /*---------------------------------------------------------------------------------*/
    /*
     * 强制刷新日志输出文件
     */
    public void appenderFlush() {
        // Only a HiLog can be flushed. The constructor always builds one, so this is skipped only
        // when setup stopped early.
        if (getFileLog() != null && getFileLog() instanceof HiLog) {
            HiLog hiLog = (HiLog) getFileLog();
            hiLog.appenderFlush(true);
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Runs only when the object is garbage collected, at a time the JVM does not fix. It
        // unregisters only if initialize supplied a context.
        if (getLogReceiver() != null && getContext() != null) {
            getLogReceiver().unregisterReceiver(getContext());
        }
        super.finalize();
    }
}
