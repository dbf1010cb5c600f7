/*
 * Serializable base of server replies that carries the int result code. The fixed serialVersionUID
 * keeps serialized forms compatible when the class changes.
 */
package com.valrino.fitness.entity.result;

import java.io.Serializable;

/**
 * 服务器返回结果基类，resultCode 1 为成功，4 为没有记录
 */

public class Result implements Serializable {
	private static final long serialVersionUID = 6254896139251768042L;

	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
