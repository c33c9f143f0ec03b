package com.mathworks.page.utils;

/**
 * Receives the outcome of an MLEval call: evalInitialize before the call is handed to Matlab,
 * then evalSuccess or evalFailure with the command ID (and the extras, when the call had them).
 */
public interface MLEvalListener
{
    void evalInitialize(int cmdID);

    void evalSuccess(int cmdID, Object data);

    void evalSuccess(int cmdID, Object data, Object[] extras);

    void evalFailure(int cmdID, String message);

    void evalFailure(int cmdID, String message, Object[] extras);
}
