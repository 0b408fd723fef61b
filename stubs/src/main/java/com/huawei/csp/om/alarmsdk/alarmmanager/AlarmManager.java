// Stand-in for the in-house CSP alarm SDK, which can't be had: reads the alarm definitions and
// records/logs the alarms sent instead of passing them to the alarm service.
package com.huawei.csp.om.alarmsdk.alarmmanager;

import com.huawei.csp.om.alarmsdk.alarmmodel.AlarmModel;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Alarm SDK entry: knows the alarms defined by @AlarmTitle.Alarm classes and sends alarms of
 * those ids only.
 */
public final class AlarmManager
{
    private static final Logger LOGGER = Logger.getLogger(AlarmManager.class);

    private static final AlarmManager INSTANCE = new AlarmManager();

    /** Alarm id to alarm name(s), filled by init. */
    private final Map<String, String> definitions = new ConcurrentHashMap<String, String>();

    private final List<Alarm> sentAlarms = new CopyOnWriteArrayList<Alarm>();

    private volatile String source;

    private AlarmManager()
    {
    }

    public static AlarmManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads the alarm classes (@AlarmTitle.Alarm with @AlarmTitle.AlarmID) in the packages.
     * Returns 0, or -1 when no alarm is defined.
     */
    public int init(String[] annotationPackages, String serviceId, String serviceInstanceId,
            AlarmModel.RsetClear rsetClear) throws ClassNotFoundException
    {
        source = serviceId + "/" + serviceInstanceId;
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(AlarmTitle.Alarm.class));
        ClassLoader loader = scanner.getResourceLoader().getClassLoader();
        for (String pkg : annotationPackages)
        {
            for (BeanDefinition definition : scanner.findCandidateComponents(pkg))
            {
                Class<?> type = ClassUtils.forName(definition.getBeanClassName(), loader);
                AlarmTitle.AlarmID id = type.getAnnotation(AlarmTitle.AlarmID.class);
                if (id == null)
                {
                    LOGGER.warn("Alarm class without AlarmID skipped: " + type.getName());
                    continue;
                }
                AlarmTitle.AlarmName name = type.getAnnotation(AlarmTitle.AlarmName.class);
                definitions.put(id.value(), name == null ? "" : String.join("/", name.value()));
            }
        }
        LOGGER.info("Alarm SDK init for " + source + ", reset clear " + rsetClear + ", alarms " + definitions);
        return definitions.isEmpty() ? -1 : 0;
    }

    /**
     * Sends (records and logs) an alarm. Returns 0, or -1 when its id is not defined.
     */
    public int sendAlarm(Alarm alarm)
    {
        String name = definitions.get(alarm.getAlarmId());
        if (name == null)
        {
            LOGGER.error("Alarm not defined, not sent: " + alarm);
            return -1;
        }
        sentAlarms.add(alarm);
        LOGGER.info("Alarm sent from " + source + ": " + alarm + " (" + name + ")");
        return 0;
    }

    /**
     * Returns the alarms sent so far, oldest first.
     */
    public List<Alarm> getSentAlarms()
    {
        return new ArrayList<Alarm>(sentAlarms);
    }
}
