/*
 * Shows a modal keypad calculator. Keys arriving through processLocalKeyEvent and clicks on the
 * buttons call the same private handlers. Each handler changes the JCalcList entry buffer or
 * operator list, then redraws the display from the buffer. Key codes for abort and the operators
 * come from system properties with built-in defaults, and show disables devices while the window
 * is open.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

class Calculator extends ModalShow
{Button[]buttons = new Button[10];
Label display = new Label("                    ",Label.RIGHT);
Button buttonClear = new Button("Clear"),buttonDel = new Button("Del"),buttonDivide = new Button(" / "),
buttonDMultiply = new Button(" * "),buttonMinus = new Button(" - "),buttonPlus = new Button(" + "),
buttonEqual = new Button(" = "),buttonDot = new Button(" . ");

JCalcList myJCalcList=new JCalcList();
Panel mainPanel,visorPanel,keypadPanel;
/**
 * Read once in the constructor; minus, multiply and divide default to 0.
 */
private int abortCode,plusCode,minusCode,multiplyCode,divideCode,equalCode;

public void setAttribute(String attribute, Object value){throw new RuntimeException("No Attribute to set");}

/**
 * Returns the transformed code whether or not it matched. The tests run in order, so a code equal
 * to several configured values goes only to the first one tested. For example, with minus,
 * multiply and divide all left at 0, code 0 reaches multiply.
 */
public int processLocalKeyEvent(KeyEvent e)
{int code = input.transformKeyEvent(e);
// Clear, dot and delete use the fixed codes 11, 46 and 8 rather than properties; 46 is the '.'
// character and 8 the backspace code. The codes VK_0 to VK_9 equal the characters '0' to '9', so
// the cast passes the digit itself.
if(code == abortCode)
  modalMain( - 1);
else if(code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9)
  buttonNumericActionPerformed((char)code);
else if(code == plusCode)
  buttonPlusActionPerformed();
else if(code == equalCode)
  buttonEqualActionPerformed();
else if(code == 11)
  buttonClearActionPerformed();
else if(code == 46)
  buttonDotActionPerformed();
else if(code == 8)
  buttonDelActionPerformed();
else if(code == multiplyCode)
  buttonMultiplyActionPerformed();
else if(code == minusCode)
  buttonMinusActionPerformed();
else if(code == divideCode)
  buttonDivideActionPerformed();
return code;
}

/**
 * Reads a key code from a system property, falling back to the default.
 */
private int getKeyCode(String propertyName, int defaultValue)
{int  value = defaultValue;
 String key;
 // A property that is not a decimal integer makes Integer.parseInt throw out of the constructor.
 if ((key = System.getProperty(propertyName)) != null)
   value = Integer.parseInt(key);
 return value;
}

private void displayVisor()
{
 String s = myJCalcList.buffer.toString();

 // An empty buffer shows 0 rather than a blank display.
 if (s.length() == 0) s = "0";

 display.setText(s);
}

public Calculator()
 { super("Calculator");
   abortCode=getKeyCode("asr.AbortKeyCodeInModalWindows", KeyEvent.VK_ESCAPE);
   // Plus defaults to code 13 and equal to 25 unless the properties override them.
   plusCode=getKeyCode("asr.PlusKeyCodeInCalculator", 13);
   minusCode=getKeyCode("asr.MinusKeyCodeInCalculator",0);
   multiplyCode=getKeyCode("asr.MultiplyKeyCodeInCalculator",0);
   divideCode=getKeyCode("asr.DivideKeyCodeInCalculator",0);
   equalCode=getKeyCode("asr.EqualKeyCodeInCalculator", 25);

   addKeyListener=false;
   setUndecorated(true);
   mainPanel=new Panel();
   visorPanel=new Panel();
   visorPanel.setLayout(new GridLayout(1,1));
   keypadPanel=new Panel();
   // The 5 by 4 grid fills row by row in add order, so the twenty adds below fix each button's
   // cell, with empty buttons padding the unused corners.
   keypadPanel.setLayout(new GridLayout(5,4));

   // buttons[i] shows digit i, which the layout and listeners below rely on.
   for(int i1=0;i1<10;i1++)
   buttons[i1]=new Button(""+i1);

   //VISOR
   visorPanel.add(
            Border.around(display,-3)
     );

   buttonClear.addActionListener(
         new ActionListener()
    { public void actionPerformed(java.awt.event.ActionEvent evt){buttonClearActionPerformed();}});

   buttonDel.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonDelActionPerformed();}});

   keypadPanel.add(new Button(""));   //primera linea
   keypadPanel.add(buttonClear);
   keypadPanel.add(buttonDel);
   keypadPanel.add(new Button(""));

             //segunda linea
   keypadPanel.add(buttons[7]);
   keypadPanel.add(buttons[8]);
   keypadPanel.add(buttons[9]);
   keypadPanel.add(buttonDivide);

             //tercera linea
   keypadPanel.add(buttons[4]);
   keypadPanel.add(buttons[5]);
   keypadPanel.add(buttons[6]);
   keypadPanel.add(buttonDMultiply);

             //cuarta linea
   keypadPanel.add(buttons[1]);
   keypadPanel.add(buttons[2]);
   keypadPanel.add(buttons[3]);
   keypadPanel.add(buttonMinus);

              //quinta linea
   keypadPanel.add(buttons[0]);
   keypadPanel.add(buttonDot);
   keypadPanel.add(buttonPlus);
   keypadPanel.add(buttonEqual);

   buttonDivide.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonDivideActionPerformed();}});
   buttonDMultiply.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonMultiplyActionPerformed();}});
   buttonMinus.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonMinusActionPerformed();}});
   buttonDot.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonDotActionPerformed();}});

   buttonPlus.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonPlusActionPerformed();}});
   buttonEqual.addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonEqualActionPerformed();}});

   buttons[0].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('0');}});
   buttons[1].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('1');}});
   buttons[2].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('2');}});
   buttons[3].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('3');}});
   buttons[4].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('4');}});
   buttons[5].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('5');}});
   buttons[6].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('6');}});
   buttons[7].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('7');}});
   buttons[8].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('8');}});
   buttons[9].addActionListener(
            new ActionListener()
     { public void actionPerformed(java.awt.event.ActionEvent evt){buttonNumericActionPerformed('9');}});

   mainPanel.setLayout(new BorderLayout());
   mainPanel.add(visorPanel, BorderLayout.NORTH);
   mainPanel.add(keypadPanel, BorderLayout.CENTER);
   add(Border.around(mainPanel, 3));
   // The window takes the bounds of the modal parent from the GUI panel.
   setBounds(gui.panel.getModalParent());
 }

/**
 * The panel is set modal and devices are disabled before the window appears. The dispatcher, when
 * present, starts last, after focus goes to the main frame.
 */
public void show(String sin)
{gui.panel.setModal(this);
 DevIo.setEnabled(false); //disable devices
 Action.showShort(sin,0);
 super.addListener();
 super.setVisible(true);
 if(dispatcher != null)
 {gui.panel.getFrame().requestFocus();
  dispatcher.start(this);
 }
}

private void buttonNumericActionPerformed(char digit)
{myJCalcList.buffer.addDigit(digit);
 displayVisor();
}

private void buttonDotActionPerformed()
{myJCalcList.buffer.addDot();
 displayVisor();
}

private void buttonPlusActionPerformed()
{myJCalcList.addPlus();
 displayVisor();
}

private void buttonMinusActionPerformed()
{myJCalcList.addMinus();
 displayVisor();
}

private void buttonMultiplyActionPerformed()
{myJCalcList.addMultiply();
 displayVisor();
}

private void buttonDivideActionPerformed()
{myJCalcList.addDivide();
 displayVisor();
}

private void buttonEqualActionPerformed()
{Double result;
 // Equals does nothing unless the buffer holds a number; the buffer is pushed into the list before
 // calculate evaluates it.
 if(myJCalcList.buffer.isANumber()==true)
 {myJCalcList.addBufferToList();
  result=myJCalcList.calculate();
  // An infinite result, as from 5 / 0, is reported as division by zero, and both the list and the
  // buffer are emptied.
  if(result.isInfinite()==true)
   {myJCalcList.clear();
    myJCalcList.buffer.clear();
    display.setText("Error - Division by 0");
   }
  else
    displayVisor();
 }
}

/**
 * Clear empties both the operator list and the entry buffer, while Del only edits the buffer.
 */
private void buttonClearActionPerformed()
{myJCalcList.clear();
 myJCalcList.buffer.clear();
 displayVisor();
}

private void buttonDelActionPerformed()
{myJCalcList.buffer.del();
 displayVisor();
}
}
