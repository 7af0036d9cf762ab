/*
 * Base for HTTP API implementations that turns server JSON into the response object an HttpCommand
 * asks for, using a shared Jackson ObjectMapper.
 */
package com.dorrofen.arya.api;

import com.dorrofen.arya.command.HttpCommand;
import com.dorrofen.arya.exception.BumuException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class BaseHttpApiImpl {
	protected ObjectMapper mapper;

	public BaseHttpApiImpl() {
		mapper = new ObjectMapper();
	}

	/**
	 * Must be called after construction for the setting to take effect; until then, readValue
	 * fails on JSON fields the target class lacks.
	 */
	public void init() {
		// 不要因为接口增加了字段而引起应用崩溃，保证向前兼容
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * 将服务器返回的json转成HttpCommand指定的返回类型
	 */
	protected Serializable convertJsonToPojo(HttpCommand httpCommand, String json) throws Exception {
		Serializable s;

		// A concrete class takes precedence over a TypeReference, and with neither set,
		// BumuException is thrown.
		if(httpCommand.getResponseClassType() != null) {
			s = mapper.readValue(json, httpCommand.getResponseClassType());
		} else if(httpCommand.getResponseTypeReference() != null) {
			// The cast is needed because a TypeReference read returns the generic type; a result
			// that is not Serializable throws ClassCastException.
			s = (Serializable) mapper.readValue(json, httpCommand.getResponseTypeReference());
		} else {
			throw new BumuException("未指定返回对象类型");
		}

		return s;
	}
}
