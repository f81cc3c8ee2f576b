package com.vc.data;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Describes a failed camera call with the function name, an optional note and an optional stack
 * trace. Fields start as empty strings, but the constructors and setters accept null.
 */
public class CameraError implements Cloneable {
    /**
     * Текст ошибки.
     */
    private String errorText = "";

    /**
     * Стектрейс ошибки.
     */
    private String exceptionStackTrace = "";

    /**
     * Функция в которой эта ошибка возникла.
     */
    private String function = "";

    /**
     * Конструктор класса.
     *
     * @param function - функция камеры, во время исполнения которой возникла ошибка.
     */
    public CameraError(String function) {
        this.function = function;
    }

    /**
     * Конструктор класса.
     *
     * @param function  - функция камеры, во время исполнения которой возникла ошибка.
     * @param errorText - текст ошибки.
     */
    public CameraError(String function, String errorText) {
        this.function = function;
        this.errorText = errorText;
    }

    /**
     * Возвратить стектрейс ошибки.
     *
     * @param ex - исключение.
     * @return стектрейс ошибки.
     */
    public static String getExceptionStackTrace(Exception ex) {
        // Renders the trace into a string. Any exception raised while doing so, including one
        // caused by a null ex, yields an empty string instead.
        String result;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter writer = new PrintWriter(sw);
            ex.printStackTrace(writer);
            result = sw.toString();
        } catch (Exception exc) {
            result = "";
        }
        return result;
    }

    /**
     * Возвратить текст ошибки.
     *
     * @return текст ошибки.
     */
    public String getErrorText() {
        return errorText;
    }

    /**
     * Установить текст ошибки.
     *
     * @param errorText - текст ошибки.
     */
    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    /**
     * Возвратить стектрейс исключения, если таковое было.
     *
     * @return стектрейс исключения.
     */
    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    /**
     * Установить стектрейс исключения.
     *
     * @param exceptionStackTrace - стектейс исключения.
     */
    public void setExceptionStackTrace(String exceptionStackTrace) {
        this.exceptionStackTrace = exceptionStackTrace;
    }

    /**
     * Возвратить функцию камеры, вызов которой привел к ошибке.
     *
     * @return функция камеры, вызов которой привел к ошибке.
     */
    public String getFunction() {
        return function;
    }

    /**
     * Вернуть состояние объекта в виде строки.
     */
    @Override
    public String toString() {

        StringBuilder error = new StringBuilder();
        error.append("filed run camera command: ")
                .append(function)
                .append("\n");
        // Null or empty sections are left out, so the result always holds at least the function
        // line. A null function prints as "null".
        if (exceptionStackTrace != null && exceptionStackTrace.length() > 0) {
            error.append("exception: ")
                    .append(exceptionStackTrace)
                    .append("\n");
        }
        if (errorText != null && errorText.length() > 0) {
            error.append("note: ")
                    .append(errorText)
                    .append("\n");
        }
        return error.toString();
    }

    /**
     * Возвращает клон объекта.
     *
     * @return клон объекта.
     * @throws CloneNotSupportedException - если реализация интерфейса Cloneable не поддерживается.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through the constructor instead of super.clone(), so this never throws
        // CloneNotSupportedException even though the method declares it.
        CameraError cerr = new CameraError(function, errorText);
        cerr.setExceptionStackTrace(exceptionStackTrace);
        return cerr;
    }

}
