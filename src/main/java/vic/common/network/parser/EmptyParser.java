/*
 * A parser that hands back the response text unchanged, null included.
 */
package vic.common.network.parser;

import org.json.JSONException;

public class EmptyParser implements Parser<String> {

	@Override
	public String parse(String response) throws JSONException {
		return response;
	}

}
