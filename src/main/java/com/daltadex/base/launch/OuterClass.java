/*
 * Declares an inner class whose no-op method the outer class calls through a field.
 */
package com.daltadex.base.launch;

class OuterClass
{
  public class InnerClass
  {
    public void doSomething() {
    }
  }
  
  InnerClass sth = new InnerClass();

  public OuterClass() {
  }

  public void tryingToDoSomething() {
      sth.doSomething();
  }
}
