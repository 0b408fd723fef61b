package com.huawei.pcg.protocol.sip.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <xs:complexType name="DoControl">
 *   <xs:choice>  
 *       <xs:element name="Command" type="com:cmd_Command_type"/> 
 *       <xs:element name="Variable" type="com:cmd_Variable_type"/>
 *       <xs:element name="Privilege" type="com:cmd_Privilege_type"/>   
 *   </xs:choice>
 * </xs:complexType> 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Control")
public class DoContorl {
	@XmlElement(name = "Variable")
	String variable;

	@XmlElement(name = "Privilege")
	String privilege;

	@XmlElement(name = "Command")
	String command;

	/**
	 * Getter method
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Setter method
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Getter method
	 * @return the variable
	 */
	public String getVariable() {
		return variable;
	}

	/**
	 * Setter method
	 * @param variable the variable to set
	 */
	public void setVariable(String variable) {
		this.variable = variable;
	}

	/**
	 * Getter method
	 * @return the privilege
	 */
	public String getPrivilege() {
		return privilege;
	}

	/**
	 * Setter method
	 * @param privilege the privilege to set
	 */
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

}
