/*
 * Forwards a named query to the AuthorizationService singleton, always passing false as its last
 * argument.
 */
package com.norsarel.asr;

public class AuthorizationServiceQueryCla
{
  public static Object query(RunTime runTime, String methodName, Object[] queryArguments)
  {
    return AuthorizationService.get().query(runTime, methodName, queryArguments, false);
  }
}
