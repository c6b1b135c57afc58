/*
 * Declares four actions, each carrying an integer type from 0 to 3.
 */
package partnerlogin

enum class LoginAction(val type: Int){
    verifyLogin(0),
    register(1),
    registerConfirmDriver(2),
    acceptRegistration(3)

}
