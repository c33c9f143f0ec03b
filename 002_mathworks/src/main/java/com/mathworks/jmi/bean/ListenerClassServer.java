package com.mathworks.jmi.bean;

import com.mathworks.util.jarloader.SimpleClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class ListenerClassServer implements ClassFileConstants
{
	/**
	 * className is used both as the file path and as the class name. The whole file is read in
	 * chunks of at most 5000 bytes. A read failure is printed and the buffer is still defined.
	 */
	public static Class createClassFromFile(String className)
	{
		Class aClass = null;

		byte[] byteBuffer = new byte[5000];
 
 		try (FileInputStream fIn = new FileInputStream(className))
 		{
			ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();
			int count;
			while ((count = fIn.read(byteBuffer)) != -1)
			{
				bytesRead.write(byteBuffer, 0, count);
			}
			byteBuffer = bytesRead.toByteArray();
 		}
 		catch (Exception e)
 		{
 			e.printStackTrace();
 		}

		aClass = createClassFromBytes(className,byteBuffer);
		
		return aClass;
	}

	private static Class createClassFromBytes(String className, byte[] byteBuffer)
	{
		Class aClass = null;
		
		// first define the new class in the class loader
		fListenerClassLoader.defineClassFromBytes(className,byteBuffer);

		// load the class
		try
		{
			// Loading comes after definition, so the name resolves to the bytes just given to the
			// loader.
			aClass = fListenerClassLoader.loadClass(className);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return aClass;	
	}

	/**
	 * Builds a class that extends BeanUDDListenerAdapter and implements the listener interface
	 * aClass. Each interface method passes its event and its index in getMethods() to
	 * executeCallback. Returns null on failure.
	 */
	private static Class createListenerClass(Class aClass)
	{
		Class adapterClass = null;
		 
		ClassFileEditor adapter = new ClassFileEditor();
		
		// create class declaration for the adapter class (access flags: public, super)
		String[] interfaces = new String[1];
		interfaces[0] = aClass.getName().replace('.','/');
		// For example, java.awt.event.ActionListener becomes
		// com/mathworks/jmi/bean/java_awt_event_ActionListenerLIAdapterClass.
		String adapterClassName = "com/mathworks/jmi/bean/" + interfaces[0].replace('/','_') + "LIAdapterClass";
		// 33 is 0x0001 | 0x0020.
		adapter.setClassDeclaration(adapterClassName, "com/mathworks/jmi/bean/BeanUDDListenerAdapter", interfaces, 33);
		adapter.addClassRef(adapterClassName);
		
		// put a classRef for the BeanUDDListenerAdapter in the constant pool
		int beanUDDListenerAdapterRefIndex = adapter.addClassRef("com/mathworks/jmi/bean/BeanUDDListenerAdapter");
			
		// add a MethodRef for the BeanUDDListenerAdapter's constructor
		int AdapterConstructorIndex = adapter.addMethodRef(beanUDDListenerAdapterRefIndex,"<init>","(Lcom/mathworks/jmi/bean/EventServer;Ljava/lang/Object;II)V");

		// put a methodRef in the constant pool for executeCallback
		int callbackMethodIndex = adapter.addMethodRef(beanUDDListenerAdapterRefIndex,"executeCallback","(Ljava/lang/Object;I)V");

		// create the constructor code, which passes all arguments to the superclass constructor
		byte[] tmpMethodBody = new byte[100];
		int pos = 0;
		
	    tmpMethodBody[pos++] = 42;        // aload_0 load this on the stack
		tmpMethodBody[pos++] = 43;		  // aload_1 the first argument (an EventServer) on the stack
		tmpMethodBody[pos++] = 44;		  // aload_2 the second argument (an Object) on the stack
		tmpMethodBody[pos++] = 29;        // iload_3 the third argument
		// Only iload_0 to iload_3 exist, so slot 4 needs the two-byte iload form.
		tmpMethodBody[pos++] = 21;        // iload the fourth argument
		tmpMethodBody[pos++] = 4;
		tmpMethodBody[pos++] = -73;       // invokespecial
		// Constant pool indices take two bytes, high byte first.
		tmpMethodBody[pos++] = (byte)((AdapterConstructorIndex & 0xff00)>>>8);
		tmpMethodBody[pos++] = (byte)(AdapterConstructorIndex & 0xff);
		tmpMethodBody[pos++] = -79;       // return

		byte[] methodBody = new byte[pos];
		System.arraycopy(tmpMethodBody,0,methodBody,0,pos);

		adapter.addMethod("<init>","(Lcom/mathworks/jmi/bean/EventServer;Ljava/lang/Object;II)V", 1, methodBody, null);
	
		
		// add the interfaces methods 
		Method[] methods = aClass.getMethods();

		for (int count = 0; count < methods.length; count++)
		{
			// first create the signature (same as the interface method)
			Class[] methodArgs = methods[count].getParameterTypes();
			
			// The signature is right only for a single reference parameter, e.g.
			// (Ljava/awt/event/ActionEvent;)V. With more parameters the names run together.
			String signature = "(L";
			for (int count1 = 0; count1 < methodArgs.length; count1++)
			{
				signature += methodArgs[count1].getName();
			}
			signature += ";)V";
			
			signature = signature.replace('.','/');
			
			// create the code to execute the callback for the event
			tmpMethodBody = new byte[100];
			pos = 0;
			
		    tmpMethodBody[pos++] = 42;        // aload_0 load this on the stack
			tmpMethodBody[pos++] = 43;		  // aload_1 the event argument on the stack
			if (count <= 5)
			{
				// iconst_0 to iconst_5 are opcodes 3 to 8. Larger counts use bipush, whose signed
				// byte covers counts up to 127.
				tmpMethodBody[pos++] = (byte)(3+count); // iconst_<count>
			}
			else
			{
				tmpMethodBody[pos++] = 16; // bipush, load the constant on the stack
				tmpMethodBody[pos++] = (byte)count;
			}
			tmpMethodBody[pos++] = -73;       // invokespecial
			tmpMethodBody[pos++] = (byte)((callbackMethodIndex & 0xff00)>>>8);
			tmpMethodBody[pos++] = (byte)(callbackMethodIndex & 0xff);
			tmpMethodBody[pos++] = -79;       // return

			methodBody = new byte[pos];
			System.arraycopy(tmpMethodBody,0,methodBody,0,pos);

			// Access 1 makes the method public, as an interface implementation must be.
			adapter.addMethod(methods[count].getName(),signature, 1, methodBody, null);
		}
		
		try
		{
			byte[] bufferData = adapter.writeBuffer();
			// The loader takes the dotted name, not the slash form used inside the class file.
			adapterClass = createClassFromBytes(adapterClassName.replace('/','.'),bufferData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return adapterClass;
	}
	
	public static Class getListenerClass(Class aClass)
	{
		Class adapterClass = (Class)fInterfaceToClassTable.get(aClass);
		
		if (adapterClass == null)
		{
			adapterClass = createListenerClass(aClass);
			// Failures are not cached, so a later call tries again.
			if (adapterClass != null)
			{
				fInterfaceToClassTable.put(aClass, adapterClass);
			}
		}

		return adapterClass;		
	}
	
	private static Hashtable fInterfaceToClassTable = new Hashtable();
	private static SimpleClassLoader fListenerClassLoader = SimpleClassLoader.createLoader("ListenerRunTimeClassLoader",null);	
}
