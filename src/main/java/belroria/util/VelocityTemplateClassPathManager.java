/*
 * Renders named templates with a Velocity engine that loads them only from the class path; the
 * engine is built once, in a lazily created single instance.
 */
package belroria.util;

import belroria.BelroRiaException;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/** Renders Velocity templates found on the class path.
 */
public class VelocityTemplateClassPathManager {

	private static VelocityTemplateClassPathManager __instance;

	public static synchronized VelocityTemplateClassPathManager getInstance() {
		if (__instance == null) {
			__instance = new VelocityTemplateClassPathManager();
		}
		return __instance;
	}

	private VelocityEngine engine = new VelocityEngine();

	private VelocityTemplateClassPathManager() {
		// Because the classpath loader is the only one registered, template names resolve as
		// class-path resource paths, not file-system paths.
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
		engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
		engine.init();
	}

	public String processTemplate(String templateName, Map<String, ?> data) throws BelroRiaException {
		try {
			StringWriter out = new StringWriter();
			// The data is copied into a fresh HashMap, so a #set in the template changes the copy
			// and not the caller's map. Templates are read as UTF-8, and a missing template or
			// merge error becomes a BelroRiaException.
			engine.getTemplate(templateName, "UTF-8").merge(new VelocityContext(new HashMap<String, Object>(data)), out);
			return out.toString();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error processing template '" + templateName + "'");
		}
	}
}
