/*
 * Runs the given update content and returns the outcome as an HTTP response.
 */
package com.obnenia.component.dao.api;

import org.springframework.http.ResponseEntity;

/**
 * Question:执行更新语句或sql文件
 */
public interface UpdateDataSource {
    ResponseEntity<Object> execute(String content) throws Exception;
}
