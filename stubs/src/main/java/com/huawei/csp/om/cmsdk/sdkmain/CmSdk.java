// Stand-in for the in-house CSP CM SDK, which can't be had: finds the @Configuration classes and
// runs one maintenance command on them as the OM console would.
package com.huawei.csp.om.cmsdk.sdkmain;

import com.huawei.csp.om.cmsdk.configitembase.MaintainOperationResult;
import com.huawei.csp.om.modeldef.annotation.Configuration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Configuration management SDK: knows the configuration classes by name and runs their command
 * methods.
 */
public final class CmSdk
{
    private static final Logger LOGGER = Logger.getLogger(CmSdk.class);

    /** Configuration name to class, filled by starter. */
    private static final Map<String, Class<?>> CONFIGURATIONS = new ConcurrentHashMap<String, Class<?>>();

    private CmSdk()
    {
    }

    /**
     * Notes the folder of the SDK's own configuration files; the stand-in has none to read.
     */
    public static void setWorkingFolder(String workingFolder)
    {
        LOGGER.info("CM SDK working folder: " + workingFolder);
    }

    /**
     * Scans the packages for classes annotated with @Configuration and keeps them by name.
     */
    public static void starter(String[] packages) throws ClassNotFoundException
    {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Configuration.class));
        ClassLoader loader = scanner.getResourceLoader().getClassLoader();
        for (String pkg : packages)
        {
            for (BeanDefinition definition : scanner.findCandidateComponents(pkg))
            {
                Class<?> type = ClassUtils.forName(definition.getBeanClassName(), loader);
                String name = type.getAnnotation(Configuration.class).value();
                CONFIGURATIONS.put(name, type);
                LOGGER.info("CM SDK configuration " + name + ": " + type.getName());
            }
        }
    }

    /**
     * Runs one command as the OM console does: creates a new instance of the named configuration
     * class, sets each data entry through the matching setter (key "exDomainCode" calls
     * setExDomainCode, text converted for int setters), calls the method with a new task id and
     * the data as a JSON text, prints the result and returns it.
     */
    public static MaintainOperationResult runCommand(String configName, String methodName, Map<String, String> data)
            throws ReflectiveOperationException
    {
        Class<?> type = CONFIGURATIONS.get(configName);
        if (type == null)
        {
            throw new IllegalArgumentException("Unknown configuration " + configName);
        }
        Object bean = type.getDeclaredConstructor().newInstance();
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            setParameter(bean, entry.getKey(), entry.getValue());
        }
        Method command = type.getMethod(methodName, String.class, String.class);
        String taskId = UUID.randomUUID().toString();
        MaintainOperationResult result = (MaintainOperationResult) command.invoke(bean, taskId,
                JSONObject.fromObject(data).toString());
        System.out.println(configName + "." + methodName + ": " + result);
        return result;
    }

    /**
     * Calls the one-argument setter named after the key, converting the text to its parameter type.
     */
    private static void setParameter(Object bean, String key, String value) throws ReflectiveOperationException
    {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : bean.getClass().getMethods())
        {
            if (method.getName().equals(setter) && method.getParameterCount() == 1)
            {
                Class<?> paramType = method.getParameterTypes()[0];
                if (paramType == String.class)
                {
                    method.invoke(bean, value);
                }
                else if (paramType == int.class || paramType == Integer.class)
                {
                    method.invoke(bean, Integer.valueOf(value));
                }
                else
                {
                    throw new IllegalArgumentException("Unsupported type " + paramType + " of parameter " + key);
                }
                return;
            }
        }
        throw new IllegalArgumentException("Unknown parameter " + key + " in " + bean.getClass().getName());
    }
}
