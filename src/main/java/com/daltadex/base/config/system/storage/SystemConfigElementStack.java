/*
 * Keeps the names of the open XML elements on a stack so that a SAX handler can match each end tag
 * to its start tag and ask how often a name is currently open.
 */
package com.daltadex.base.config.system.storage;

import java.util.Stack;

import org.xml.sax.SAXException;

public class SystemConfigElementStack {
	private final Stack<String> stack;

	public SystemConfigElementStack() {
		stack = new Stack<String>();
	}
	
	public void push(String el)
	{
		stack.push(el);
	}

	public String pop() {
		return stack.pop();
	}

	/**
	 * Pops only when the top equals the given end-tag name; otherwise it throws a SAXException
	 * naming the closing tag that was expected and leaves the stack unchanged.
	 */
	public String pop(String el) throws SAXException {
		if  (stack.peek().equals(el)) {
			return pop();
		}
		else {
			if (stack.size() > 0)
				throw new SAXException("invalid element: </" + stack.peek() + "> expected.");
			else
				throw new SAXException("element end not expected");
		}
	}
		
	public boolean contains(String el) {
		return stack.contains(el);
	}
	
	/**
	 * Counts matches by calling indexOf again from one past the last hit, so [system, memory,
	 * system] gives 2 and an absent name gives 0.
	 */
	public int count(String el) {
		int idx = 0;
		int cnt = 0;
		while (idx >= 0) {
			idx = stack.indexOf(el, idx);
			if (idx >= 0) {
				cnt++;
				idx++;
			}
		}
		return cnt;
	}
}
