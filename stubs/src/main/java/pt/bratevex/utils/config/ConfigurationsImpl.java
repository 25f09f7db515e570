// Stand-in for the host framework (stubs/): configuration beans as properties files under <data>/config.
package pt.bratevex.utils.config;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

/**
 * Stores each configuration bean in &lt;data&gt;/config/&lt;ConfigID&gt;/&lt;ConfigSectionID&gt;.properties, one key per
 * bean property (String, Boolean, Integer or Long). Properties marked @ConfigIgnore are skipped.
 */
public class ConfigurationsImpl implements IConfigurations {

	public <T> T readConfiguration(Class<T> beanClass) throws ConfigurationException {
		try {
			T bean = beanClass.getDeclaredConstructor().newInstance();
			File file = getFile(beanClass);
			if (file.exists()) {
				Properties props = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
				}
				for (PropertyDescriptor property : getProperties(beanClass)) {
					String value = props.getProperty(property.getName());
					if (value != null)
						property.getWriteMethod().invoke(bean, convert(value, property.getPropertyType()));
				}
			}
			return bean;
		}
		catch (ConfigurationException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ConfigurationException("Cannot read the configuration " + beanClass.getName(), e);
		}
	}

	public synchronized void writeConfiguration(Object bean) throws ConfigurationException {
		try {
			Properties props = new Properties();
			for (PropertyDescriptor property : getProperties(bean.getClass())) {
				Object value = property.getReadMethod().invoke(bean);
				if (value != null)
					props.setProperty(property.getName(), value.toString());
			}
			File file = getFile(bean.getClass());
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, bean.getClass().getName());
			}
		}
		catch (ConfigurationException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ConfigurationException("Cannot write the configuration " + bean.getClass().getName(), e);
		}
	}

	public String getGeneralPrefix() {
		return DIFSettings.get("config.prefix");
	}

	/** The file of a configuration class, from its annotations. */
	private File getFile(Class<?> beanClass) throws ConfigurationException {
		ConfigID configID = beanClass.getAnnotation(ConfigID.class);
		ConfigSectionID sectionID = beanClass.getAnnotation(ConfigSectionID.class);
		if (configID == null || sectionID == null)
			throw new ConfigurationException(beanClass.getName() + " has no @ConfigID and @ConfigSectionID");
		return new File(new File(new File(DIFSettings.getDataFolder(), "config"), configID.value()), sectionID.value() + ".properties");
	}

	/** The read/write bean properties that are not marked @ConfigIgnore. */
	private List<PropertyDescriptor> getProperties(Class<?> beanClass) throws IntrospectionException {
		List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
		BeanInfo info = Introspector.getBeanInfo(beanClass, Object.class);
		for (PropertyDescriptor property : info.getPropertyDescriptors()) {
			if (property.getReadMethod() != null && property.getWriteMethod() != null
					&& !property.getReadMethod().isAnnotationPresent(ConfigIgnore.class)
					&& !property.getWriteMethod().isAnnotationPresent(ConfigIgnore.class))
				result.add(property);
		}
		return result;
	}

	/** Converts a stored value to the property type. */
	private Object convert(String value, Class<?> type) {
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(value);
		if (type == Long.class || type == long.class)
			return Long.valueOf(value);
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(value);
		return value;
	}
}
