/*
 * Builds MD5 request signatures for the API. ApiAuthParams carries app version data, a timestamp,
 * and either an HttpCommand or a plain list of parameter values. An ApiAuth implementation turns
 * those inputs into a signature string. ApiAuthV1 collects the fixed values plus the command's or
 * list's values, sorts them, joins them with '&', appends the secret and hashes the result.
 */
package com.dorrofen.arya.api;

import com.dorrofen.arya.ParamUtils;
import com.dorrofen.arya.Utils;
import com.dorrofen.arya.command.HttpCommand;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ApiAuthCollection {
	/**
	 * makeSignature signs this constant, not the value returned by ApiAuthParams.getAppId().
	 */
	public static final String APP_ID = "YOUR_APP_ID";

	/**
	 * Mutable holder for signature inputs; makeSignature reads cmd when it is set and falls back
	 * to params only when cmd is null.
	 */
	public static class ApiAuthParams {
		String appId;
		String appVersion;
		int appVersionCode;
		String timestamp;
		HttpCommand cmd;
		List<String> params;

		public ApiAuthParams(String appId, String appVersion, int appVersionCode, String timestamp) {
			this.appVersion = appVersion;
			this.appVersionCode = appVersionCode;
			this.timestamp = timestamp;
		}

		/**
		 * With this form, the signed values come from the command through ParamUtils.iterate.
		 */
		public ApiAuthParams(String appId, String appVersion, int appVersionCode, String timestamp, HttpCommand cmd) {
			this.appVersion = appVersion;
			this.appVersionCode = appVersionCode;
			this.timestamp = timestamp;
			this.cmd = cmd;
		}

		/**
		 * With this form, the signed values are taken from the list exactly as given.
		 */
		public ApiAuthParams(String appId, String appVersion, int appVersionCode, String timestamp, List<String> params) {
			this.appVersion = appVersion;
			this.appVersionCode = appVersionCode;
			this.params = params;
			this.timestamp = timestamp;
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public int getAppVersionCode() {
			return appVersionCode;
		}

		public void setAppVersionCode(int appVersionCode) {
			this.appVersionCode = appVersionCode;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public HttpCommand getCmd() {
			return cmd;
		}

		public void setCmd(HttpCommand cmd) {
			this.cmd = cmd;
		}

		public List<String> getParams() {
			return params;
		}

		public void setParams(List<String> params) {
			this.params = params;
		}
	}

	/**
	 * One entry point uses the implementation's own secret, and the other takes the secret from
	 * the caller.
	 */
	public interface ApiAuth {
		public String makeSignature(ApiAuthParams apiAuthParams);

		public String makeSignature(ApiAuthParams apiAuthParams, String appSecret);
	}

	public static class ApiAuthV1 implements ApiAuth {
		private static final String APP_SECRET = "YOUR_APP_SECRET";

		@Override
		public String makeSignature(ApiAuthParams apiAuthParams) {
			// Delegates to the two-argument form with the class's built-in secret.
			return makeSignature(apiAuthParams, APP_SECRET);
		}

		@Override
		public String makeSignature(ApiAuthParams apiAuthParams, String appSecret) {
			// Declared final so the anonymous iterator below can capture it and append to it.
			final List<String> paramValues = new LinkedList<String>();
			paramValues.add(APP_ID);
			paramValues.add(apiAuthParams.getAppVersion());
			paramValues.add(String.valueOf(apiAuthParams.getAppVersionCode()));
			paramValues.add(apiAuthParams.getTimestamp());

			if(apiAuthParams.getCmd() != null) {
				// Only the values are signed, not the keys; String.valueOf turns a null value into
				// the text "null".
				int count = ParamUtils.iterate(apiAuthParams.getCmd(), new ParamUtils.Iterator() {
					@Override
					public void onParam(String k, Object v) {
						paramValues.add(String.valueOf(v));
					}
				});

				System.out.printf("Make signature with %d params%n", count);
			} else if(apiAuthParams.getParams() != null) {
				System.out.printf("Make signature with %d params%n", apiAuthParams.getParams().size());
				paramValues.addAll(apiAuthParams.getParams());
			}

			// Sorting by natural String order makes the result independent of parameter order; for
			// example, b, a, 10 become 10&a&b because digits sort before letters. appVersion and
			// timestamp must be non-null, since sorting a null element throws.
			Collections.sort(paramValues);

			System.out.println(StringUtils.join(paramValues.toArray(), "&"));
			// Same joined string that was printed on the line above.
			String rawDigaste = StringUtils.join(paramValues.toArray(), "&");

			// The secret is appended with no separator, so the hash input is, for example, 10&a&b
			// followed directly by the secret.
			return Utils.md5(rawDigaste + appSecret);
		}
	}

	public static class ApiAuthV2 implements ApiAuth {
		private static final String APP_SECRET = "TODO";

		@Override
		public String makeSignature(ApiAuthParams apiAuthParams) {
			// Returns an empty string whatever the input, while the two-argument form returns
			// null, so callers must handle both outcomes.
			return "";
		}

		@Override
		public String makeSignature(ApiAuthParams apiAuthParams, String appSecret) {
			return null;
		}
	}
}
