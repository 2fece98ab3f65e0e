/*
 * Renders template text passed in at call time with one default Velocity engine, initialized once
 * in a lazily created single instance.
 */
package belroria.util;

import belroria.BelroRiaException;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/** Renders Velocity templates given as text.
 */
public class VelocityTemplateFromStringManager {

	private static VelocityTemplateFromStringManager __instance;

	public static synchronized VelocityTemplateFromStringManager getInstance() {
		if (__instance == null) {
			__instance = new VelocityTemplateFromStringManager();
		}
		return __instance;
	}

	private VelocityEngine engine = new VelocityEngine();

	private VelocityTemplateFromStringManager() {
		engine.init();
	}

	public String processTemplate(String templateText, Map<String, ?> data) throws BelroRiaException {
		try {
			StringWriter out = new StringWriter();
			// The literal 'template' is only the name Velocity uses for this text in its log and
			// error messages. The data is copied, so a #set in the text changes the copy, and any
			// parse or render error is wrapped as a BelroRiaException.
			engine.evaluate(new VelocityContext(new HashMap<String, Object>(data)), out, "template", templateText);
			return out.toString();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error processing template text");
		}
	}
}
