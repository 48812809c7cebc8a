/*
 * Execute-task factory type that adds nothing to GwExecuteTask.
 */
package com.norsarel.asr;

public class GwExecuteTaskExecuteResponse extends GwExecuteTask {

}
