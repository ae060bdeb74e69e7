/*
 * Common envelope of server responses; the response beans extend it and add their own Data field.
 */
package com.brarilin.glt.base;

import java.io.Serializable;

/**
 * 接口返回的公共部分: Code 为 "200" 表示成功, ErrorMsg 为服务端的提示
 */
public class BaseResData implements Serializable {

    private String Code;

    private String ErrorMsg;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
}
