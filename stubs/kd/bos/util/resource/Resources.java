// Stand-in for the platform's kd.bos.util.resource.Resources, which no registry serves: there is one
// language here, so the given text is returned, with any args filled in by MessageFormat.
package kd.bos.util.resource;

import java.text.MessageFormat;

public class Resources {

	public static String getString(String text, String key, String project, Object... args) {
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
