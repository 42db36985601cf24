/*
 * Runs shell commands in a child sh or su process and collects the exit code and, if requested,
 * the text output. Each overload converts its input to a String array and calls the three-argument
 * array version; the result-message flag defaults to true. That method writes each command as a
 * line to the shell's stdin and appends exit. It then reads stdout and then stderr to the end,
 * waits for the process, and wraps everything in a CommandResult. Exceptions are printed and
 * reported as exit code -1 instead of being thrown.
 */
package com.telvibex.tmt.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 *  shell相关工具类
 */
public final class ShellUtils {

    /**
     * Throws even when called through reflection, so the class stays a holder of static methods
     * only.
     */
    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 执行命令
     * @param command 命令
     * @param isRoot  是否需要root权限
     * @return 执行结果
     */
    public static CommandResult execCmd(final String command, final boolean isRoot) {
        return execCmd(new String[]{command}, isRoot, true);
    }

    /**
     * 执行命令
     * @param commands 命令列表
     * @param isRoot  是否需要root权限
     * @return 执行结果
     */
    public static CommandResult execCmd(final List<String> commands, final boolean isRoot) {
        // A null list is passed on as a null array, which the core method answers with exit code
        // -1 and no messages.
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, true);
    }

    /**
     *  执行命令
     * @param commands 命令列表
     * @param isRoot  是否需要root权限
     * @return 执行结果
     */
    public static CommandResult execCmd(final String[] commands, final boolean isRoot) {
        return execCmd(commands, isRoot, true);
    }

    /**
     *  执行命令
     * @param command 命令
     * @param isRoot  是否需要root权限
     * @param isNeedResultMsg 是否需要返回结果
     * @return 执行结果
     */
    public static CommandResult execCmd(final String command,
                                        final boolean isRoot,
                                        final boolean isNeedResultMsg) {
        return execCmd(new String[]{command}, isRoot, isNeedResultMsg);
    }

    /**
     *  执行命令
     * @param commands 命令列表
     * @param isRoot 是否需要root权限
     * @param isNeedResultMsg 是否需要返回结果
     * @return 执行结果
     */
    public static CommandResult execCmd(final List<String> commands,
                                        final boolean isRoot,
                                        final boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
    }

    /**
     * 执行命令
     * @param commands 命令列表
     * @param isRoot 是否需要root权限
     * @param isNeedResultMsg 是否需要返回结果
     * @return 执行结果
     */
    public static CommandResult execCmd(final String[] commands,
                                        final boolean isRoot,
                                        final boolean isNeedResultMsg) {
        // -1 stays the exit code when there are no commands, or when starting, writing, reading or
        // waiting throws.
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // With isRoot the commands go to su instead of sh; if the process cannot be started,
            // exec throws and the result keeps -1.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped. Each command is sent as its own line, so the shell
                // runs them one after another in array order.
                if (command == null) continue;
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // Sending exit ends the shell after the last command. That closes its output, so the
            // readLine loops below reach end of stream.
            os.writeBytes("exit\n");
            os.flush();
            // Without result messages, both message strings stay null in the returned result.
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
                String line;
                // Lines are joined with newline separators and no trailing newline, so output
                // lines "a" and "b" become "a", newline, "b". Empty output leaves an empty string,
                // not null.
                if ((line = successResult.readLine()) != null) {
                    successMsg.append(line);
                    while ((line = successResult.readLine()) != null) successMsg.append("\n").append(line);
                }
                if ((line = errorResult.readLine()) != null) {
                    errorMsg.append(line);
                    while ((line = errorResult.readLine()) != null) errorMsg.append("\n").append(line);
                }
            }
            // After the final exit line, waitFor returns the shell's exit status, which is that of
            // the last command it ran.
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed and the process destroyed on every path, including after an
            // exception.
            IOUtils.closeIO(os, successResult, errorResult);
            if (process != null) {
                process.destroy();
            }
        }
        // A message is null when messages were not requested or an exception came before the
        // builders were created. It holds partial text when reading failed midway.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    /**
     *  返回结果的实体类
     */
    public static class CommandResult {
        public int exitCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
